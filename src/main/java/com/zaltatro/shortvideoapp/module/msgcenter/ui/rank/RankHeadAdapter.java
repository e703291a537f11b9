/*
 * Fills five header cards, one for each ranking period (day, week, month, quarter, year), from a
 * single QuestionRankHeadList. Each card takes its colors from parallel arrays indexed by
 * position. It shows the prize, the award rule, a time-to-settlement text and a line about the
 * user's own standing, which depends on login state and rank. Each holder owns a one-second
 * countdown posted on its countdown view; bindHolder cancels any pending tick before deciding
 * whether to start a new one. setHeadData must come first, because getItemCount reports no cards
 * until then.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui.rank;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;

public class RankHeadAdapter extends RecyclerView.Adapter<RankHeadAdapter.RankHeadHolder> {
    public static final String[] tabTitles = {"日榜", "周榜", "月榜", "季榜", "年榜"};
    /**
     * The color arrays are indexed by adapter position, so each needs an entry for every position
     * up to 4, in the same order used by getRankList and getPeriodName.
     */
    public static final String[] lightBgColors = {"#FFE4C595", "#FFB9EADC", "#FFC2D76C", "#FFF3B1C6", "#FFC9CEFF"};
    public static final String[] bgColors = {"#FFF6EDDF", "#FFE8F6F2", "#FFF7FCE5", "#FFFFEDF3", "#FFF1F2FF"};
    public static final String[] textColors = {"#FF674F38", "#FF365A50", "#FF6C7F28", "#FFB2406E", "#FF6771D6"};
    /**
     * Null until setHeadData is called. getItemCount returns 0 while it is null, so no bind reads
     * it before then.
     */
    private QuestionRankHeadList headList;

    @NonNull
    @Override
    public RankHeadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RankHeadHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setHeadData(QuestionRankHeadList data) {
        headList = data;
        notifyDataSetChanged();
    }

    /**
     * Maps positions 1 to 4 to week, month, quarter and year. Position 0 and any other value fall
     * through to the daily list.
     */
    public QuestionRankList getRankList(int position) {
        QuestionRankList rankList;
        switch (position) {
            case 1:
                rankList = headList.rank_week;
                break;
            case 2:
                rankList = headList.rank_month;
                break;
            case 3:
                rankList = headList.rank_quarter;
                break;
            case 4:
                rankList = headList.rank_year;
                break;
            default:
                rankList = headList.rank_day;
        }
        return rankList;
    }

    public RankHeadHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fa, parent, false);
        return new RankHeadHolder(itemView);
    }

    public void bindHolder(RankHeadHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // Only the first card hides its divider.
        if (position == 0) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        QuestionRankList rankList = getRankList(position);
        holder.topView.setBackgroundColor(Color.parseColor(bgColors[position]));
        holder.bottomView.setBackgroundColor(Color.parseColor(bgColors[position]));
        holder.rankIcon.setColorFilter(Color.parseColor(textColors[position]));
        holder.prizeNameView.setText(rankList.prize_name);
        holder.ruleView.setText("获奖规则：" + getPeriodName(position) + "榜前" + rankList.award_num + "名");
        FrescoImageLoader.loadUrl(holder.prizeImage, rankList.prize_img, R.drawable.k0, false);
        // remain_time is in seconds, so it is multiplied by 1000 for both the formatted text and
        // the live countdown.
        StringBuilder countdown = new StringBuilder(TimeUtils.formatRemainTime(rankList.remain_time * 1000L, true));
        // A recycled holder may still have a tick pending from its previous card, so that tick is
        // cancelled here.
        holder.stopCountdown();
        // the live countdown only runs during the last day
        if (rankList.remain_time / 86400L <= 0L) {
            holder.startCountdown(rankList.remain_time * 1000L);
            countdown.append(" 后结算排名");
        } else {
            countdown.append("后结算排名");
        }
        holder.countdownView.setText(countdown);

        if (!LoginSession.isLoggedIn()) {
            // The prefix is 5 characters and the link text 4, so the span from 5 to 9 covers
            // exactly the login words. Changing either string requires changing these offsets.
            SpannableStringBuilder ssb = new SpannableStringBuilder("我当前排名").append("登录查看");
            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                PageNavigator.openLogin(context);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(Color.parseColor("#FFFFA30D"));
                                ds.setUnderlineText(false);
                            }
                        },
                    5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.rankInfoView.setMovementMethod(LinkMovementMethod.getInstance());// 设置文本的移动方式（不设移动方式点击事件不产生）
            holder.rankInfoView.setText(ssb);
        } else {
            // A user_rank of 0 counts as unranked. A rank beyond award_num shows the gold still
            // needed, and any other rank shows the current position.
            if (rankList.user_rank == 0) {
                holder.rankInfoView.setText("视频测一测，获金币，上榜就能拿奖品啦");
            } else if (rankList.user_rank > rankList.award_num) {
                // The prefix is 8 characters including its trailing space. For a distance of 120,
                // s is "120 ", so the color span covers indexes 8 to 12. The image span then
                // replaces the final space with an icon sized to the text height.
                String s = rankList.distance_gold_num + " ";
                SpannableStringBuilder ssb = new SpannableStringBuilder("我距离获奖还差 ").append(s);

                ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.ty));
                ssb.setSpan(fcs, 8, 8 + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Drawable drawable = context.getResources().getDrawable(R.drawable.xm);
                final int size = (int) holder.rankInfoView.getTextSize();
                drawable.setBounds(0, 0, size, size);
                com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan iconSpan = new com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan(drawable, -100);
                ssb.setSpan(iconSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rankInfoView.setText(ssb);
            } else if (rankList.user_rank <= rankList.award_num) {
                // The prefix is 5 characters. For rank 3 the color span covers index 5 to 6, which
                // is just the digit.
                String s = rankList.user_rank + "";
                SpannableStringBuilder ssb = new SpannableStringBuilder("我当前排名").append(s).append("，保持排名可获奖");

                ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.ty));
                ssb.setSpan(fcs, 5, 5 + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rankInfoView.setText(ssb);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Returns five cards, one per period, once header data is present.
        return headList == null ? 0 : 5;
    }

    /**
     * Uses the same position mapping as getRankList to build the rule text. For example, position
     * 2 gives 月, so the rule reads 月榜前N名 with N from award_num.
     */
    public static String getPeriodName(int position) {
        String periodName;
        switch (position) {
            case 1:
                periodName = "周";
                break;
            case 2:
                periodName = "月";
                break;
            case 3:
                periodName = "季";
                break;
            case 4:
                periodName = "年";
                break;
            default:
                periodName = "日";
        }
        return periodName;
    }

    public class RankHeadHolder extends RecyclerView.ViewHolder {
        public final View topView;
        public final View bottomView;
        public final ImageView rankIcon;
        private final TextView countdownView;
        private final SimpleDraweeView prizeImage;
        private final TextView prizeNameView;
        private final TextView ruleView;
        private final TextView rankInfoView;
        private final View dividerView;
        /**
         * Milliseconds left on the live countdown. stopCountdown sets it back to 0.
         */
        public long remainMillis;
        /**
         * Each run subtracts 1000 before displaying, so a start of 5000 ms first shows 4000 ms
         * formatted. It stops without rescheduling when the view's context is not an Activity,
         * when the Activity is finishing, or when the time reaches zero; the last text shown then
         * stays. Removing the callback before posting keeps at most one pending copy.
         */
        Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                Context context = countdownView.getContext();
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                remainMillis -= 1000;
                if (remainMillis <= 0) {
                    return;
                }
                countdownView.setText(TimeUtils.formatCountdown(remainMillis, true) + " 后结算排名");
                countdownView.removeCallbacks(countdownTask);
                countdownView.postDelayed(this, 1000);
            }
        };

        /**
         * The first tick is posted a second later; until then, the text set by bindHolder covers
         * that second.
         */
        public void startCountdown(long remain) {
            remainMillis = remain;
            countdownView.removeCallbacks(countdownTask);
            countdownView.postDelayed(countdownTask, 1000);
        }

        public void stopCountdown() {
            remainMillis = 0;
            countdownView.removeCallbacks(countdownTask);
        }

        public RankHeadHolder(View itemView) {
            super(itemView);
            topView = itemView.findViewById(R.id.y0);
            bottomView = itemView.findViewById(R.id.y1);
            rankIcon = itemView.findViewById(R.id.sz);
            countdownView = itemView.findViewById(R.id.xu);
            prizeImage = itemView.findViewById(R.id.xy);
            prizeNameView = itemView.findViewById(R.id.y2);
            ruleView = itemView.findViewById(R.id.xx);
            rankInfoView = itemView.findViewById(R.id.xg);
            dividerView = itemView.findViewById(R.id.b6c);
            // Sends event 507, with extra_key_homepage_index set to 2, to the hosting context. If
            // the context is not a HostProvider, the click does nothing.
            itemView.findViewById(R.id.b73).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    if (context instanceof HostProvider) {
                        Bundle extras = new Bundle();
                        extras.putInt("extra_key_homepage_index", 2);
                        ((HostProvider) context).onEvent(507, extras);
                    }
                }
            });
        }
    }
}
