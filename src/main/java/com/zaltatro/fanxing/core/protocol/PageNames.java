/*
 * Maps a numeric page id to a fixed Chinese page name through a switch. Any id not listed falls
 * back to the recommendation page name, which is also the name for 100.
 */
package com.zaltatro.fanxing.core.protocol;

public class PageNames {

    public static String getPageName(int pid) {
        // This default is returned for unknown ids. For example, 102 or 999 matches no case and
        // yields the same name as 100.
        String pname = "推荐页";
        switch (pid) {
            case 100:
                pname = "推荐页";
                break;
            case 101:
                pname = "关注";
                break;
            case 103:
                pname = "亲子页";
                break;
            case 130:
                pname = "课堂视频";
                break;
            case 107:
                pname = "分类-热门推荐";
                break;
            case 110:
                pname = "评论消息";
                break;
            case 111:
                pname = "点赞消息";
                break;
            case 113:
                pname = "评论列表";
                break;
            case 114:
                pname = "获赞列表";
                break;
            case 115:
                pname = "个人页-作品列表（主态）";
                break;
            case 116:
                pname = "个人页-作品列表（客态）";
                break;
            case 117:
                pname = "个人页-喜欢(主态)";
                break;
            case 118:
                pname = "个人页-喜欢(客态)";
                break;
            // These seven ids all fall through to the generic "other" label. The order of case
            // labels does not matter, which is why 129 can sit between 123 and 124.
            case 122:
            case 123:
            case 129:
            case 124:
            case 125:
            case 126:
            case 127:
                pname = "其他";
                break;
        }
        return pname;
    }
}
