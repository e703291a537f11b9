/*
 * Verifies and installs a hotfix patch archive. applyPatch hashes the patch file with MD5,
 * decrypts the Base64 sign with an RSA private key, and requires the result to equal that hash. On
 * a match, the file is AES-decrypted into a uniquely named temporary zip inside the install
 * directory. unzip then expands that zip there, and the temporary file is deleted. Errors are
 * logged under the "hotfix" tag and rethrown.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.common.utils.CryptoUtil;
import com.zaltatro.fanxing.core.common.utils.AesFileUtils;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PatchInstaller {

	/**
	 * Handles one zip entry per call, then recurses for the next, so each entry adds a stack
	 * frame.
	 */
	private static void extractEntries(ZipInputStream zis, File targetDirectory) throws Exception {
		ZipEntry ze;
		String name;
		// End of the stream ends the recursion.
		if ((ze = zis.getNextEntry()) == null) {
			return;
		}

		name = ze.getName();
		File file = new File(targetDirectory.getAbsolutePath() + "/" + name);
		String dirPath = targetDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Canonical paths resolve ".." segments, so an entry such as "../x" resolves outside the
		// target and aborts extraction, leaving earlier entries written.
		if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
			throw new Exception("entry outside target directory: " + name);
		}
		if (!ze.isDirectory()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			int count;
			byte buffer[] = new byte[2048];
			// read returns -1 at the end of the current entry, not of the archive.
			while ((count = zis.read(buffer)) != -1) {
				fout.write(buffer, 0, count);
			}
			fout.close();
			extractEntries(zis, targetDirectory);
			return;
		} else {
			file.mkdirs();
			extractEntries(zis, targetDirectory);
			return;
		}
	}

	private static void unzip(String outPath, String filePath) throws Exception {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(filePath));  
			File outDir = new File(outPath);
			if(!outDir.exists()){
				outDir.mkdirs();
			}
			
			extractEntries(zis, outDir);
			zis.close();
		} catch (Exception e) {
			Log.d("hotfix", "unzop error :" + e.toString());
			e.printStackTrace();
			throw e;
		}
	}

	private static void unzipEncrypted(String zipfilePath, String unzipfilePath, String aesKey) throws Exception {
		AesFileUtils.decryptFile(aesKey, zipfilePath, unzipfilePath);
	}

	// The sign must decrypt to the MD5 of the patch file before it is decrypted and extracted.
	public static void applyPatch(String patchFilePath, String installDir, String encryptedSign) throws Exception {
		String md5 = Md5Utils.getFileMd5(new File(patchFilePath));
		String prikey = "YOUR_RSA_PRIVATE_KEY";
		PrivateKey privateKey = CryptoUtil.getPrivateKey(prikey);
		byte[] decryptSign = CryptoUtil.decryptByPrivateKey(Base64Util.decode(encryptedSign), privateKey);
		// Both the hash and the decrypted bytes must be non-empty and equal as strings; otherwise
		// nothing is written.
		if(!TextUtils.isEmpty(md5) && decryptSign != null && decryptSign.length != 0 && md5.equals(new String(decryptSign))){
			File tmp = new File(installDir, UUID.randomUUID().toString() + ".zip");
			// Requests removal at exit in case an exception skips the later delete.
			tmp.deleteOnExit();
			unzipEncrypted(patchFilePath, tmp.getAbsolutePath(), "YOUR_AES_KEY");
			unzip(installDir, tmp.getAbsolutePath());
			tmp.delete();
		}else{
			Log.d("hotfix", "zip invalid");
			throw new Exception("zip invalid");
		}
	}
}
