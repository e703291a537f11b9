/*
 * Carries one quiz-activity question: its term, dates, status, nested question list, standard
 * answer, the user's chosen option, bonus, and button and link texts. It is Parcelable so it can
 * pass between Android components, with the Parcel constructor reading fields in the same order
 * writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVActQuestion implements Parcelable, BaseEntity {
    public String questionId;
    /**
     * 期数
     */
    public int term;
    /**
     * 开始日期
     */
    public String startDate;
    /**
     * 结束日期
     */
    public String endDate;
    /**
     * 期数提示
     */
    public String termText;
    /**
     * 状态
     */
    public int status;
    public SVActQuestionList question;
    /**
     * 标准答案
     */
    public String answer;
    public String text;
    /**
     * 发布时间
     */
    public String publishTimeText;
    /**
     * 活动提示
     */
    public String activityText;
    /**
     * 用户选项
     */
    public String userOption;

    public float bonus;
    public int kugouId;
    public String buttonText;
    public String buttonLink;
    public String withdrawLink;
    public String commitSuccessStr;


    public SVActQuestion() {
    }

    /**
     * Mirrors writeToParcel field by field; the nested question is rebuilt through
     * SVActQuestionList's class loader, and reordering a field on one side alone misreads every
     * later field.
     */
    protected SVActQuestion(Parcel in) {
        questionId = in.readString();
        term = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        termText = in.readString();
        status = in.readInt();
        question = in.readParcelable(SVActQuestionList.class.getClassLoader());
        answer = in.readString();
        text = in.readString();
        publishTimeText = in.readString();
        activityText = in.readString();
        userOption = in.readString();
        bonus = in.readFloat();
        kugouId = in.readInt();
        buttonText = in.readString();
        buttonLink = in.readString();
        withdrawLink = in.readString();
        commitSuccessStr = in.readString();
    }

    /**
     * 0 means no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * bonus goes out as a float and the field after it as an int, matching readFloat and readInt
     * in the constructor; this order must stay in step with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeInt(term);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(termText);
        dest.writeInt(status);
        dest.writeParcelable(question, flags);
        dest.writeString(answer);
        dest.writeString(text);
        dest.writeString(publishTimeText);
        dest.writeString(activityText);
        dest.writeString(userOption);
        dest.writeFloat(bonus);
        dest.writeInt(kugouId);
        dest.writeString(buttonText);
        dest.writeString(buttonLink);
        dest.writeString(withdrawLink);
        dest.writeString(commitSuccessStr);
    }

    /**
     * Android looks up this static CREATOR field to rebuild SVActQuestion objects and arrays from
     * a Parcel.
     */
    public static final Creator<SVActQuestion> CREATOR = new Creator<SVActQuestion>() {
        @Override
        public SVActQuestion createFromParcel(Parcel in) {
            return new SVActQuestion(in);
        }

        @Override
        public SVActQuestion[] newArray(int size) {
            return new SVActQuestion[size];
        }
    };
}
