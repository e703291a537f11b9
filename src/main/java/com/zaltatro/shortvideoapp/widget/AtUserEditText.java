/*
 * A comment box that tracks the users mentioned in it through atList, writing each mention as "@",
 * the nick name and a trailing "\b". Every setText passes through buildHighlight, which colors
 * each tracked mention. A text watcher notifies the trigger listener when an "@" is typed, caps
 * the text with a 140-byte GBK limit, and drops users whose mention has vanished. setAtUsers
 * rewrites the text to match a chosen user list, and serializeAtUsers turns the mentions into a
 * "[$at]"-prefixed JSON list.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AtUserEditText extends MentionEditText {

	/**
	 * 监听器，监听用户在编辑框中输入@字符
	 */
	public interface OnAtTriggerListener {
		void onAtTrigger();
	}
	
	private OnAtTriggerListener triggerListener;

	
	public AtUserEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(textWatcher);
        // atList is assigned after the watcher is attached, and buildHighlight checks atList for
        // null so that setText calls made before this point still work.
        atList = new ArrayList<>();
	}
	
	public AtUserEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AtUserEditText(Context context) {
		this(context, null);
	}

	@Override
	public void setText(CharSequence source, BufferType type) {
		// A null source is passed on as null; empty text becomes null after
		// buildHighlight.
		super.setText(buildHighlight(getResources().getColor(R.color.gf), source == null ? null : source.toString()), type);
	}

	public void setTextTrigger(OnAtTriggerListener atTrigger){
		this.triggerListener = atTrigger;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		int originLen;
		int originSelectionEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = s.toString();
			int targetLen = text.length();
			int targetSelectionEnd = getSelectionEnd();
			// Fires only when the text grew and the character just before the cursor is '@'.
			// Deleting text or moving past an existing '@' does not trigger it.
			if (targetLen > originLen &&  targetSelectionEnd > 0){
				char targetCh = text.charAt(targetSelectionEnd - 1);
				if (targetCh == '@' && triggerListener != null){
					triggerListener.onAtTrigger();
                }
            }
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			originLen = s.toString().length();
			originSelectionEnd = getSelectionEnd();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			String contentLength = "";
			try {
				// If the encoding is unsupported, contentLength stays empty, so the branch below
				// cuts any non-blank text to empty.
				contentLength = StringUtils2.substringByByteLength(content, "GBK", 140, true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The setText here runs this watcher again, and the shortened text fits the limit, so
			// the second pass takes the else branch. Whitespace-only text is never cut.
			if(!TextUtils.isEmpty(content.trim()) && content.length() > contentLength.length()) {
				ToastUtils2.showToast(getContext(), "评论太长了哦", 0);
				setText(contentLength);
				setSelection(getText().length());
            } else {
				removeStaleUsers(contentLength);
			}
		}
	};


	private SpannableString buildHighlight(int targetColor, String content){
		if (TextUtils.isEmpty(content)){
			return null;
		}
		SpannableString ss = new SpannableString(content);
		if (atList != null){
			for (int i = 0; i < atList.size(); i++){
				String atText = "@" + atList.get(i).user.nick_name + "\b";
				int startStr = content.indexOf(atText);
				if (startStr != -1){
                    // Despite its name this is the end index, and it leaves out the trailing "\b".
                    // For "hi @Amy\b" the span runs from 3 up to, but not including, 7, which
                    // covers "@Amy". Only the first occurrence of each user is colored.
                    int start = startStr + atText.length() -1;
                    ss.setSpan(new ForegroundColorSpan(targetColor), startStr, start, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			}
		}
		return ss;
	}

	/**
	 * 序列化@用户为json
	 */
	public String serializeAtUsers(String text){
		if (TextUtils.isEmpty(text)){
			return "";
		}
		StringBuilder ssb = new StringBuilder(text);
		int indexNo = 0;
		List<Integer> indexes = new ArrayList<>();
		// Collects the position of every '@' in the text, including those that are not part of a
		// mention.
		do {
			indexNo = ssb.indexOf("@", indexNo);
			if (indexNo == -1){
				break ;
			} else {
				indexes.add(indexNo);
			}
			indexNo = indexNo + 1;
		} while (indexNo <= text.length() - 1);

		String result = "";
		if (atList == null || indexes.isEmpty()){
			return result;
		}
		List<AtUserEntity> atUserEntities = new ArrayList<>();
		for (int i = 0; i < atList.size(); i++){
			AtUserEntity entity = new AtUserEntity();
			entity.kugou_id = atList.get(i).user.kugou_id;
			entity.nick_name = atList.get(i).user.nick_name;
			String atText = "@" + atList.get(i).user.nick_name + "\b";
			int index = text.indexOf(atText);
			if (index != -1){
				// Stores the 1-based ordinal of the '@' that starts this user's first mention. In
				// "a@b @Amy\b" the '@' signs sit at 1 and 4, and the mention starts at 4, so the
				// index is 2. Users whose mention is absent are left out.
				entity.index = indexes.indexOf(index) + 1;
				atUserEntities.add(entity);
			}
		}
		result = "[$at]" + JsonUtils2.toJson(atUserEntities);
		return result;
	}

	public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtList(){
		return atList;
	}

	private void removeStaleUsers(String contentLength) {
		for (Iterator<SVMineFansFollowListEntity.SVMineFansFollowEntity> iterator = atList.iterator(); iterator.hasNext(); ){
			SVMineFansFollowListEntity.SVMineFansFollowEntity entity = iterator.next();
			String atText = "@" + entity.user.nick_name + "\b";
			if (!(contentLength.contains(atText))){
				iterator.remove();
			}
		}
	}

	public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users){
		String oldContent = getText().toString();
		String newContent = oldContent;
		boolean deleteFlag = false;
		for (int i = 0; users != null && i < users.size(); i++){
			SVMineFansFollowListEntity.SVMineFansFollowEntity atUserEntity = users.get(i);
			// Only users not yet tracked get a mention, and it is appended at the end of the text
			// rather than at the cursor.
			if (!atList.contains(atUserEntity)) {
				// Done once per call: a single '@' just before the cursor is removed before the
				// first new mention is added. For example, "hi @" with the cursor at 4 and new
				// user Amy becomes "hi @Amy\b".
				if (!deleteFlag){
					int index = getSelectionEnd();
					if (index > 0){
						char indexCh = oldContent.charAt(index - 1);
						if (indexCh == '@'){
							if (oldContent.length() == 1){
								oldContent = "";
							} else {
								StringBuilder oldContentBuilder = new StringBuilder(oldContent);
								oldContentBuilder.deleteCharAt(index - 1);
								oldContent = oldContentBuilder.toString();
							}
						}
					}
					deleteFlag = true;
				}
				newContent = oldContent + "@" + atUserEntity.user.nick_name + "\b";
				oldContent = newContent;
			}
		}
		List<SVMineFansFollowListEntity.SVMineFansFollowEntity> removeList = null;
		if (users != null && !users.isEmpty()){
			removeList = new ArrayList<>();
			for (int j = 0; j < atList.size(); j++){
				SVMineFansFollowListEntity.SVMineFansFollowEntity mentionedUser = atList.get(j);
				if (!users.contains(mentionedUser)){
					removeList.add(mentionedUser);
				}
			}
		} else {
			// With a null or empty list, every tracked mention is removed. removeList is then
			// atList itself, so the clear below must stay after the replace loop.
			removeList = atList;
		}
		if (removeList != null) {
			for (int j = 0; j < removeList.size(); j++) {
				String atText = "@" + removeList.get(j).user.nick_name + "\b";
				newContent = newContent.replace(atText, "");
			}
		}
		atList.clear();
		if (users != null){
			atList.addAll(users);
		}
		String limitedContent = "";
		try {
			limitedContent = StringUtils2.substringByByteLength(newContent, "GBK", 140, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Uses the same limit as the watcher, and setSelection then moves the cursor to the end in
		// either case.
		if (!TextUtils.isEmpty(newContent) && newContent.length() > limitedContent.length()) {
			ToastUtils2.showToast(getContext(), "评论太长了哦", 0);
			setText(limitedContent);
		} else {
			setText(newContent);
		}
		setSelection(getText().length());
	}
}
