/*
 * Sends one HTTP request with HttpURLConnection and returns the first line of a 200 response body
 * as text. postData and getData take the same steps: append the query string built by
 * buildQueryString, open the connection with 15-second connect and read timeouts, write the body
 * if one is given, read one UTF-8 line, then close the streams and disconnect in finally. A
 * non-200 status, an IOException or a malformed URL each give an empty string, the same result as
 * an empty reply.
 */
package com.zaltatro.datacollect.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

public class HttpUtil {
	/**
	 * Sends bodyValue as the raw request body with an octet-stream content type.
	 */
	public static String postData(String strUrl, Hashtable<String, Object> param, byte[] bodyValue) {
		StringBuffer buffer = new StringBuffer();
		InputStream is = null;
		BufferedReader br = null;
		String line = null;
	    OutputStream os = null;
		HttpURLConnection conn = null;
		try {
			// The query string is appended straight to the URL; buildQueryString encodes the values.
			strUrl = strUrl + buildQueryString(param);
			URL urlPost = new URL(strUrl);		
			//建立连接
			conn = (HttpURLConnection) urlPost.openConnection();
			//设置请求方式
			conn.setRequestMethod("POST");
			//设置连接和读取数据的最大时间
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			//允许向流中写东西
			conn.setDoOutput(true);
			//允许从流中读东西
			conn.setDoInput(true);

			conn.setRequestProperty("Content-Type", "application/octet-stream ");
			// A null body sends the POST with nothing written.
			if(bodyValue != null && !bodyValue.equals("")){
				os = conn.getOutputStream();
				os.write(bodyValue);
			}
			// getResponseCode sends the request if needed and waits for the status; any code but
			// 200, other 2xx codes included, leaves the result empty.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				if (is != null) {
					//以UTF-8读取返回内容的第一行
					br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
					// Only the first line is kept; the rest of the body is not read.
					line = br.readLine();
					if (line != null) {
						buffer.append(line);
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try so one failure does not stop the others; disconnect comes
			// last.
			if (br != null) {
		          try {
		        	  br.close();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }
		        }
			if (os != null) {
		          try {
		        	  os.close();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }
		        }
			if (is != null) {
		          try {
		              is.close();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }
		        }
			if (conn != null) {
				conn.disconnect();
			}
		}
		return buffer.toString();
	}

	/**
	 * Same steps as postData, but uses GET with a form content type and turns on output only when
	 * a body is given.
	 */
	public static String getData(String strUrl, Hashtable<String, Object> param, byte[] bodyValue) {
		StringBuffer buffer = new StringBuffer();
		InputStream is = null;
		BufferedReader br = null;
		String line = null;
	    OutputStream os = null;
		HttpURLConnection conn = null;
		try {
			strUrl = strUrl + buildQueryString(param);
			URL urlGet = new URL(strUrl);		
			//建立连接
			conn = (HttpURLConnection) urlGet.openConnection();
			//设置请求方式
			conn.setRequestMethod("GET");
			//设置连接和读取数据的最大时间
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			//允许向流中写东西
			conn.setDoOutput(bodyValue != null);
			//允许从流中读东西
			conn.setDoInput(true);

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if(bodyValue != null && !bodyValue.equals("")){
				os = conn.getOutputStream();
				os.write(bodyValue);
			}
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				if (is != null) {
					//以UTF-8读取返回内容的第一行
					br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
					line = br.readLine();
					if (line != null) {
						buffer.append(line);
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
		          try {
		        	  br.close();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }
		        }
			if (os != null) {
		          try {
		        	  os.close();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }
		        }
			if (is != null) {
		          try {
		              is.close();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }
		        }
			if (conn != null) {
				conn.disconnect();
			}
		}
		return buffer.toString();
	}
	
	/**
	 * For {a=1, b="x y"} it gives "?a=1&b=x+y" or "?b=x+y&a=1", depending on order. An exception
	 * while building gives "".
	 */
	public static String buildQueryString(Hashtable<String, Object> param) {
		try {
			// A null or empty table gives "". Pairs follow the Hashtable's iteration order; values
			// are URL-encoded as UTF-8, keys are not.
			if (param != null && param.size() > 0) {
				StringBuilder queryStringBuilder = new StringBuilder();
				queryStringBuilder.append("?");
				for(String key : param.keySet()){
					queryStringBuilder.append(key);
					queryStringBuilder.append("=");
					// String.valueOf turns non-String values into their toString text; a Hashtable
					// holds no null values.
					queryStringBuilder.append(URLEncoder.encode(String.valueOf(param.get(key)), "UTF-8"));
					queryStringBuilder.append("&");
				}
				// Removes the '&' left after the last pair.
				queryStringBuilder.deleteCharAt(queryStringBuilder.length()-1);
				return queryStringBuilder.toString();
			}
		} catch (Exception ex) {

		}
		return "";
	}

}
