/*
 * Declares a registry of FxConfigKey constants, each built from one string literal, so that
 * callers refer to a key by field name instead of retyping its string. Fields in an interface are
 * implicitly public, static and final, so each name is bound once to a single FxConfigKey
 * instance. These object-valued fields are not compile-time constants, so all of them are
 * constructed together when the interface is first initialised, which happens the first time any
 * one of them is read. The literals fall into a few leading families ("api.", "html.",
 * "shortvideo.") plus two bare keys, and the section comments group them by feature rather than by
 * prefix.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * 泛星接口 Key
 */
public interface FxEndpointKeys {
    /**
     * lastId and channelId are the only keys here whose literals contain no dot, so they belong to
     * none of the api., html. or shortvideo. families used by every other constant.
     */
    FxConfigKey lastId = new FxConfigKey("lastid");
    FxConfigKey channelId = new FxConfigKey("channelid");
    /**
     * Constants differ from one another only by the literal passed to the constructor. Renaming a
     * field changes nothing but the Java name callers use, while editing a literal changes the key
     * itself, so copy literals exactly, including case, underscores and dots.
     */
    FxConfigKey appConfigIndex = new FxConfigKey("api.mfx_appconf.config_index");
    /**
     * roomLivehallIndexV04 and roomLivehallIndexV05 are separate constants with separate literals,
     * and both stay available. This interface does not choose between them; the calling code picks
     * which one to use.
     */
    FxConfigKey roomLivehallIndexV04 = new FxConfigKey("api.mfanxing.room_livehall_indexV04");
    FxConfigKey roomLivehallIndexV05 = new FxConfigKey("api.mfanxing.room_livehall_indexV05");
    FxConfigKey roomLiveListByGroup = new FxConfigKey("api.mfanxing.room_live_list_by_group");
    FxConfigKey roomLiveListByGroupV01 = new FxConfigKey("api.mfanxing.room_live_list_by_groupV01");
    FxConfigKey roomLiveListByGroupV02 = new FxConfigKey("api.mfanxing.room_live_list_by_groupV02");
    FxConfigKey liveListByGroupV3 = new FxConfigKey("api.mfanxing.index.live_list_by_group_v3");
    /**
     * Four user-info keys share the literal stem "api.mfanxing.get_" and differ only in the word
     * before "user_info", so a prefix test on that stem alone would match all four.
     */
    FxConfigKey getHeUserInfo = new FxConfigKey("api.mfanxing.get_he_user_info");
    FxConfigKey getUserInfo = new FxConfigKey("api.mfanxing.get_user_info");
    FxConfigKey getLoginUserInfo = new FxConfigKey("api.mfanxing.get_login_user_info");
    FxConfigKey getExtUserInfo = new FxConfigKey("api.mfanxing.get_ext_user_info");
    FxConfigKey setUserInfo = new FxConfigKey("api.mfanxing.set_user_info");
    FxConfigKey userLoginV1 = new FxConfigKey("api.mfanxing.user_login_v1");
    /**
     * giftListV03 and giftListV04 put the version as a suffix glued to the last segment ("_V03",
     * "_V04"). Other versioned keys below place it differently, so the literal cannot be derived
     * from the field name.
     */
    FxConfigKey giftListV03 = new FxConfigKey("api.mfanxing.gift_giftList_V03");
    FxConfigKey giftResource = new FxConfigKey("api.mfanxing.gift_mGiftRes");
    FxConfigKey giftListV04 = new FxConfigKey("api.mfanxing.gift_giftList_V04");
    FxConfigKey giftStorage = new FxConfigKey("api.mfanxing.gift_storageGift");
    FxConfigKey giftListWithPk = new FxConfigKey("api.mfanxing.giftListWithPk");
    /**
     * pkCurrHourRanking and pkTodayQualifying use the api.fx. prefix with a camelCase service
     * segment, unlike the api.mfanxing. gift keys around them. Moving a field between sections
     * does not alter its literal.
     */
    FxConfigKey pkCurrHourRanking = new FxConfigKey("api.fx.pkcenter.getCurrHourRanking");
    FxConfigKey pkTodayQualifying = new FxConfigKey("api.fx.pkcenter.getTodayQualifying");
    FxConfigKey sendSongGift = new FxConfigKey("api.mfanxing.gift_sendSongGift");
    FxConfigKey sendMoneyGift = new FxConfigKey("api.mfanxing.gift_send_money_gift");
    FxConfigKey sendStar = new FxConfigKey("api.mfanxing.gift_send_star");
    /**
     * loginByPwd and loginByPwdV7 show another versioning style: the version is a "v7_" prefix on
     * the last segment ("api.mfx.v7_login_by_pwd"). loginByVerifyCodeV4 and sendMobileCodeV3
     * follow the same pattern.
     */
    FxConfigKey loginByPwd = new FxConfigKey("api.mfx.login_by_pwd");
    FxConfigKey loginByPwdV7 = new FxConfigKey("api.mfx.v7_login_by_pwd");
    FxConfigKey loginByVerifyCode = new FxConfigKey("api.mfx.login_by_verifycode");
    FxConfigKey loginByVerifyCodeV4 = new FxConfigKey("api.mfx.v4_login_by_verifycode");
    FxConfigKey sendMobileCodeV3 = new FxConfigKey("api.mfx.v3_send_mobile_code");
    FxConfigKey loginByOpenPlat = new FxConfigKey("api.mfx.login_by_openplat");
    FxConfigKey loginByToken = new FxConfigKey("api.mfx.login_by_token");
    //Mobile gift
    FxConfigKey sendMoneyBigGift = new FxConfigKey("api.mfanxing.gift_send_money_big_gift");
    /**
     * The keys under the "Mobile gift" heading still use the api.mfanxing. prefix. The
     * api.mps_buss. gift keys that follow form a separate family.
     */
    FxConfigKey sendAlbumGift = new FxConfigKey("api.mfanxing.gift_send_album_gift");
    FxConfigKey sendStorageGift = new FxConfigKey("api.mfanxing.gift_sendStorageGift");

    /**
     * The literal "gift_sendSongStorageGift" mixes an underscore with camelCase, and the field
     * name drops the "gift_" part, which is another reason to copy literals rather than rebuild
     * them.
     */
    FxConfigKey sendSongStorageGift = new FxConfigKey("api.mfanxing.gift_sendSongStorageGift");

    //星币版赠送
    FxConfigKey mobileSendStarMoneyGift = new FxConfigKey("api.mps_buss.mobileLive_gift_send_star_money_gift");
    /**
     * This key and its neighbours live under api.mps_buss., a prefix shared with the enter-room,
     * recommend-list and province keys further down.
     */
    FxConfigKey mobileSendStarMoneyBigGift = new FxConfigKey("api.mps_buss.mobileLive_gift_send_star_money_big_gift");
    FxConfigKey mobileSendAlbumGift = new FxConfigKey("api.mps_buss.mobileLive_gift_send_album_gift");
    //星币版进入直播间信息
    FxConfigKey mpsEnterRoomInfo = new FxConfigKey("api.mps_buss.get_enter_room_info");
    //点歌
    FxConfigKey enterRoomInfo = new FxConfigKey("api.mfanxing.get_enter_room_info");
    FxConfigKey rewardOrderSong = new FxConfigKey("api.mfx.ordersongsquare.rewardOrderSong");
    FxConfigKey orderSongIsInService = new FxConfigKey("api.mfx.ordersongsquare.isInService");
    FxConfigKey orderSongIsBoss = new FxConfigKey("api.mfx.ordersongsquare.isBoss");
    FxConfigKey orderSongReward = new FxConfigKey("api.mfx.ordersongsquare.getReward");
    FxConfigKey orderSongBossLeave = new FxConfigKey("api.mfx.ordersongsquare.bossLeave");
    FxConfigKey orderSongLikeCount = new FxConfigKey("api.mfx.ordersongsquare.likeCount");
    FxConfigKey orderSongRewardList = new FxConfigKey("api.mfx.ordersongsquare.getRewardList");
    FxConfigKey orderSongMyReward = new FxConfigKey("api.mfx.ordersongsquare.getMyReward");
    FxConfigKey orderSongSquareHeadline = new FxConfigKey("api.mfx.ordersongsquare.getSquareHeadline");
    FxConfigKey orderSongHomeHeadline = new FxConfigKey("api.mfx.ordersongsquare.getHomeHeadline");
    FxConfigKey orderSongChooseStar = new FxConfigKey("api.mfx.ordersongsquare.chooseStar");
    //点歌
    FxConfigKey hotSongsList = new FxConfigKey("api.fx.vodcenter.hot_songs_list");
    /**
     * searchRecommendSongs shares the api.fx.vodcenter. prefix with hotSongsList and with
     * songChooseListV2 further down.
     */
    FxConfigKey searchRecommendSongs = new FxConfigKey("api.fx.vodcenter.search_recommend_songs");
    //Guard  送星守护
    FxConfigKey userGuardList = new FxConfigKey("api.fx.GuardService.getUserGuardLst");
    FxConfigKey starGuardList = new FxConfigKey("api.fx.GuardService.getStarGuardLst");
    FxConfigKey roomGuardList = new FxConfigKey("api.fx.GuardService.getRoomGuardLst");
    FxConfigKey guardInfo = new FxConfigKey("api.fx.GuardService.getGuardinfo");
    FxConfigKey guardBuyList = new FxConfigKey("api.fx.GuardService.buyList");
    FxConfigKey guardBuy = new FxConfigKey("api.fx.GuardService.buyGuard");
    //送礼大灰度接口
    FxConfigKey bigGiftVersionV2 = new FxConfigKey("api.mfanxing.bigGiftVersion_v2");
    /**
     * reportBigGiftGray and bigGiftVersionV2 both sit directly under api.mfanxing. with no feature
     * segment between the prefix and the action name.
     */
    FxConfigKey reportBigGiftGray = new FxConfigKey("api.mfanxing.reportBigGiftGray");

    //数字专辑
    FxConfigKey selfBoughtDigitalAlbumList = new FxConfigKey("api.fx.user.get_self_buy_digital_album_list");
    /**
     * The digital-album section mixes three prefixes: api.fx.user., api.fx.digital_staralbum. and
     * api.fx.room. (starDigitalAlbumInfo), so the section comment groups these keys by feature and
     * not by literal.
     */
    FxConfigKey publishDigitalAlbumList = new FxConfigKey("api.fx.user.get_publish_digital_album_list");
    FxConfigKey albumAudioUploadToken = new FxConfigKey("api.fx.digital_staralbum.token_for_audio_upload");
    FxConfigKey albumConfigForCreate = new FxConfigKey("api.fx.digital_staralbum.config_for_create");
    FxConfigKey createAlbum = new FxConfigKey("api.fx.digital_staralbum.create_album");
    FxConfigKey albumSongHashStatus = new FxConfigKey("api.fx.digital_staralbum.song_hash_status");
    FxConfigKey removeAlbum = new FxConfigKey("api.fx.digital_staralbum.remove_album");
    FxConfigKey starDigitalAlbumInfo = new FxConfigKey("api.fx.room.star_digitalAlbum_info");
    FxConfigKey purchaseAlbum = new FxConfigKey("api.fx.digital_staralbum.purchase_album");
    FxConfigKey digitalAlbumDetail = new FxConfigKey("api.fx.user.get_digital_album_detail");
    FxConfigKey digitalAlbumSongUrl = new FxConfigKey("api.fx.user.get_digital_album_song_url");
    /**
     * watchword and watchwordUse are declared inside the digital-album section but use
     * api.mfx.pullnew.; the literal of watchword is a prefix of watchwordUse, so only a
     * whole-string comparison tells them apart.
     */
    FxConfigKey watchword = new FxConfigKey("api.mfx.pullnew.watchword");
    FxConfigKey watchwordUse = new FxConfigKey("api.mfx.pullnew.watchword_use");
    /**
     * pullNewHtml is the first html. key. Others follow at talentPkHtml, guildDetailHtml,
     * liveMallAHtml, signupMsgHtml and signupHtml. They share the FxConfigKey type with the api.
     * keys, so only the literal's prefix separates the families.
     */
    FxConfigKey pullNewHtml = new FxConfigKey("html.mfanxing.pullnew");
    FxConfigKey updateAlbum = new FxConfigKey("api.fx.digital_staralbum.update_album");
    //VIP任务系统
    FxConfigKey tasksIsShow = new FxConfigKey("api.mfx_tasksystem.tasks_is_show");
    /**
     * The task-system keys all share the "api.mfx_tasksystem." prefix, where an underscore, not a
     * dot, joins "mfx" and "tasksystem".
     */
    FxConfigKey tasksList = new FxConfigKey("api.mfx_tasksystem.tasks_list");
    FxConfigKey songcardReward = new FxConfigKey("api.mfx_tasksystem.songcard_reward");
    FxConfigKey tasksReward = new FxConfigKey("api.mfx_tasksystem.tasks_reward");
    FxConfigKey songcardGet = new FxConfigKey("api.mfx_tasksystem.songcard_get");
    FxConfigKey tasksComplete = new FxConfigKey("api.mfx_tasksystem.tasks_complete");
    //多流地址
    FxConfigKey multiStreamAddr = new FxConfigKey("api.fx.video.getmultistreamaddr");
    //活动发现
    FxConfigKey discoverActivityList = new FxConfigKey("api.mfanxing.discover.getActivityList");
    //新通用
    FxConfigKey classifyTab = new FxConfigKey("api.mfanxing.index.classifyTab");
    /**
     * classifyMore has no "index." segment, while classifyTab just above has one, even though both
     * sit under the same heading.
     */
    FxConfigKey classifyMore = new FxConfigKey("api.mfanxing.classifyMore");
    /**
     * hourRankRecStar uses the api.show. prefix, which recurs at collection, generalTopicList,
     * detailTopicList, socketSchedulerAddressV2, the maid keys and teaseAnchorConfigs.
     */
    FxConfigKey hourRankRecStar = new FxConfigKey("api.show.index.getHourRankRecStar");
    FxConfigKey roomCollectionPk = new FxConfigKey("api.mfanxing.room_collection_pk");
    //采集赛
    FxConfigKey collection = new FxConfigKey("api.show.index.getCollection");
    /**
     * The api.mfanxing_home. prefix joins two words with an underscore inside one dotted segment,
     * so splitting this literal on dots yields "mfanxing_home" as a single segment.
     */
    FxConfigKey liveNewRecStarsV1 = new FxConfigKey("api.mfanxing_home.live_new_rec_starsV1");
    FxConfigKey liveListRecommend = new FxConfigKey("api.mfanxing_home.live_list_recommend");
    FxConfigKey liveRecommendStars = new FxConfigKey("api.mfanxing_home.live_recommend_stars");
    FxConfigKey generalTopicList = new FxConfigKey("api.show.index.getGeneralTopicList");
    FxConfigKey detailTopicList = new FxConfigKey("api.show.index.getDetailTopicList");

    //小视频
    FxConfigKey audioCatalog = new FxConfigKey("shortvideo.audio.catalog");
    /**
     * Short-video keys carry no api. prefix and vary in segment count; for example
     * "shortvideo.audio.catalog" (audioCatalog) is a string prefix of
     * "shortvideo.audio.catalog.list" (audioCatalogList), so any prefix match would hit both.
     */
    FxConfigKey audioCatalogList = new FxConfigKey("shortvideo.audio.catalog.list");
    FxConfigKey singerCatalog = new FxConfigKey("shortvideo.singer.catalog");
    FxConfigKey singerCatalogList = new FxConfigKey("shortvideo.singer.catalog.list");
    FxConfigKey singerAudioList = new FxConfigKey("shortvideo.singer.audio.list");
    FxConfigKey audioGet = new FxConfigKey("shortvideo.audio.get");
    FxConfigKey collectionAudioInfo = new FxConfigKey("shortvideo.collection.audioinfo");
    FxConfigKey audioSearch = new FxConfigKey("shortvideo.audio.search");
    FxConfigKey audioReport = new FxConfigKey("shortvideo.audio.report");
    FxConfigKey audioHot = new FxConfigKey("shortvideo.audio.hot");
    FxConfigKey audioAudition = new FxConfigKey("shortvideo.audio.audition");
    FxConfigKey videoViewReport = new FxConfigKey("shortvideo.video.view.report");
    FxConfigKey videoLike = new FxConfigKey("shortvideo.video.like");
    FxConfigKey videoIsLike = new FxConfigKey("shortvideo.video.islike");
    FxConfigKey videoPlay = new FxConfigKey("shortvideo.video.play");
    /**
     * videoCostarEntry inserts a "conf." segment after "shortvideo.", as do videoFilters and
     * versionUpgrade further down.
     */
    FxConfigKey videoCostarEntry = new FxConfigKey("shortvideo.conf.video.costar.entry");
    FxConfigKey videoSave = new FxConfigKey("shortvideo.video.save");
    /**
     * videoSaveV2 adds its version as a separate ".v2" segment, a third versioning style after the
     * suffix and "v7_" prefix forms above.
     */
    FxConfigKey videoSaveV2 = new FxConfigKey("shortvideo.video.save.v2");
    FxConfigKey topicItems = new FxConfigKey("shortvideo.topic.items");
    FxConfigKey videoLink = new FxConfigKey("shortvideo.video.link");
    FxConfigKey videoHot = new FxConfigKey("shortvideo.video.hot");
    FxConfigKey videoCityEntry = new FxConfigKey("shortvideo.video.city.entry");
    FxConfigKey videoLatest = new FxConfigKey("shortvideo.video.latest");
    FxConfigKey videoLbs = new FxConfigKey("shortvideo.video.lbs");
    FxConfigKey videoFocusHasNew = new FxConfigKey("shortvideo.video.focus.hasNes");
    /**
     * The literal of videoFocus, "shortvideo.video.focus", is also the leading text of
     * videoFocusHasNew's literal on the line above.
     */
    FxConfigKey videoFocus = new FxConfigKey("shortvideo.video.focus");
    FxConfigKey textLink = new FxConfigKey("shortvideo.operation.textlink");
    FxConfigKey myVideos = new FxConfigKey("shortvideo.user.myVideos");
    FxConfigKey userVideos = new FxConfigKey("shortvideo.user.videos");
    FxConfigKey deleteVideo = new FxConfigKey("shortvideo.user.delete.video");
    FxConfigKey topicList = new FxConfigKey("shortvideo.topic.list");
    FxConfigKey topicDetail = new FxConfigKey("shortvideo.topic.detail");
    FxConfigKey topicDetailVideos = new FxConfigKey("shortvideo.topic.detail.videos");
    FxConfigKey audioVideos = new FxConfigKey("shortvideo.audio.videos");
    FxConfigKey collectionVideoList = new FxConfigKey("shortvideo.collection.videolist");
    FxConfigKey videoUploadSwitch = new FxConfigKey("shortvideo.video.upload.switch");
    /**
     * audioVideoFocus's literal is a prefix of audioVideoFocusRemove's literal; they are still
     * distinct keys.
     */
    FxConfigKey audioVideoFocus = new FxConfigKey("shortvideo.audio.video.focus");
    FxConfigKey audioVideoFocusRemove = new FxConfigKey("shortvideo.audio.video.focus.remove");
    FxConfigKey videoRecordEntry = new FxConfigKey("shortvideo.video.record.entry");
    FxConfigKey videoPublishCheck = new FxConfigKey("shortvideo.video.publish.check");
    FxConfigKey videoCommentReport = new FxConfigKey("shortvideo.video.comment.report");
    //ORDERED
    FxConfigKey buyPageStatus = new FxConfigKey("api.mfx.audiencebuying.order_buyPageStatus");
    FxConfigKey audienceOrderBuy = new FxConfigKey("api.mfx.audiencebuying.order_buy");
    FxConfigKey audienceOrderList = new FxConfigKey("api.mfx.audiencebuying.order_orderList");
    FxConfigKey audienceOrderStatus = new FxConfigKey("api.mfx.audiencebuying.order_orderStatus");
    FxConfigKey audienceOrderDetail = new FxConfigKey("api.mfx.audiencebuying.order_orderDetail");
    FxConfigKey audienceViewerList = new FxConfigKey("api.mfx.audiencebuying.viewer_list");
    FxConfigKey audienceOrderHistory = new FxConfigKey("api.mfx.audiencebuying.order_history");
    FxConfigKey audienceOrderStop = new FxConfigKey("api.mfx.audiencebuying.order_stop");
    FxConfigKey audienceRoomList = new FxConfigKey("api.mfx.audiencebuying.room_list");
    FxConfigKey audienceEnterRoomNotify = new FxConfigKey("api.mfx.audiencebuying.room_enter_room_notify");
    FxConfigKey audienceEntranceBuyConfig = new FxConfigKey("api.mfx.audiencebuying.config_entrance_buy_config");
    FxConfigKey audienceBuyProtocolConfig = new FxConfigKey("api.mfx.audiencebuying.config_buy_protocol_config");
    /**
     * singer (api.mfx.user.) and socketSchedulerAddressV2 (api.show.) sit at the end of the
     * ORDERED section but belong to neither the audiencebuying prefix nor each other's.
     */
    FxConfigKey singer = new FxConfigKey("api.mfx.user.singer");
    FxConfigKey socketSchedulerAddressV2 = new FxConfigKey("api.show.socket_scheduler_address_v2");
    //女仆游戏
    FxConfigKey maidActivityPrompt = new FxConfigKey("api.show.maid.activityPrompt");
    /**
     * The three maid keys share api.show.maid. and use camelCase action names.
     */
    FxConfigKey maidAwardNotify = new FxConfigKey("api.show.maid.awardNotify");
    FxConfigKey maidViews = new FxConfigKey("api.show.maid.views");
    /**
     * mobileGetRedPacket and mobileMarkScore use the audiencebuying prefix rather than
     * api.show.maid.
     */
    FxConfigKey mobileGetRedPacket = new FxConfigKey("api.mfx.audiencebuying.mobile_getredpacket");
    FxConfigKey mobileMarkScore = new FxConfigKey("api.mfx.audiencebuying.mobile_markscore");

    //换伴奏
    FxConfigKey accSearchV2 = new FxConfigKey("api.fx.soaaccompanysearch.acc_search_v2");
    /**
     * songChooseListV2 writes its version as a lowercase "v2" glued to the end of the last
     * segment, a fourth style; accSearchV2 above uses "_v2".
     */
    FxConfigKey songChooseListV2 = new FxConfigKey("api.fx.vodcenter.getsongchooselistv2");

    //领奖励
    FxConfigKey lotteryReceiveAwardPrize = new FxConfigKey("api.mfanxing.lottery.receiveAwardPrize");
    //星币版首页推荐
    FxConfigKey mpsRecommendList = new FxConfigKey("api.mps_buss.get_recommend_list");
    //首页分直播推荐
    FxConfigKey mobileLiveStarTypeList = new FxConfigKey("api.mps_buss.mobile_live_star_type_list");
    //首页按省份分类
    FxConfigKey homePageClassify = new FxConfigKey("api.mps_buss.get_home_page_classify");
    //获取所有省份城市列表
    FxConfigKey allProvinceCityList = new FxConfigKey("api.mps_buss.get_all_province_city_list");

    //守护相关
    FxConfigKey myGuardInfo = new FxConfigKey("api.fx.guard.getMyGuardInfo");
    /**
     * These keys use the lowercase api.fx.guard. prefix, which is separate from the
     * api.fx.GuardService. keys declared earlier.
     */
    FxConfigKey starGuardWeekRank = new FxConfigKey("api.fx.guard.starGuardWeekRank");
    FxConfigKey starLittleGuardList = new FxConfigKey("api.fx.guard.getStarLittleGuardList");
    FxConfigKey guardStarList = new FxConfigKey("api.fx.guard.getGuardStarLis");
    FxConfigKey guardExpireWarn = new FxConfigKey("api.fx.guard.guardExpireWarn");
    FxConfigKey isLittleGuard = new FxConfigKey("api.fx.guard.isLittleGuard");
    FxConfigKey starfansOfflineNotify = new FxConfigKey("api.fx.guard.starfansOfflineNotify");
    FxConfigKey starfansLittleGuard = new FxConfigKey("api.fx.guard.starfansLittleGuard");
    FxConfigKey starfansLittleGuardGet = new FxConfigKey("api.fx.guard.starfansLittleGuardGet");
    //充值
    FxConfigKey weixinPay = new FxConfigKey("api.fx.rechargepayservice.weixinpaym");
    /**
     * The three recharge keys end in "paym" and share api.fx.rechargepayservice. with mPayList,
     * which is declared further down.
     */
    FxConfigKey alipayPay = new FxConfigKey("api.fx.rechargepayservice.alipaym");
    FxConfigKey bankPay = new FxConfigKey("api.fx.rechargepayservice.bankpaym");
    /**
     * The pkshow keys follow the recharge keys with no heading of their own and use the
     * api.fx.pkshow. prefix.
     */
    FxConfigKey pkStoryInfo = new FxConfigKey("api.fx.pkshow.pkstory_info");
    FxConfigKey pkModeInfo = new FxConfigKey("api.fx.pkshow.pkmode_info");
    FxConfigKey pkPunishChooseTopic = new FxConfigKey("api.fx.pkshow.pkpunish_choosetopic");
    FxConfigKey pkCollectionList = new FxConfigKey("api.fx.pkshow.pkcollection_collectionList");
    //酷狗专场演唱会
    FxConfigKey concertStarNum = new FxConfigKey("api.mfx.kugoulive.concert_starNum");
    /**
     * The api.mfx.kugoulive. keys include kugouLiveSongLike and kugouLiveSongLikeClick, where the
     * first literal is a prefix of the second.
     */
    FxConfigKey kugouLiveSongList = new FxConfigKey("api.mfx.kugoulive.song_list");
    FxConfigKey kugouLiveSongLike = new FxConfigKey("api.mfx.kugoulive.song_like");
    FxConfigKey kugouLiveSongLikeClick = new FxConfigKey("api.mfx.kugoulive.song_like_click");
    FxConfigKey kugouLiveRoomList = new FxConfigKey("api.mfx.kugoulive.room_list");

    /**
     * talentPkHtml uses html.mfx. rather than the html.mfanxing. stem of the other html. keys.
     */
    FxConfigKey talentPkHtml = new FxConfigKey("html.mfx.widget.talentpk");
    //气泡守护
    FxConfigKey guardSetBubble = new FxConfigKey("api.mfanxing.guard_setbubble");
    /**
     * guardSetBubble and guardCancelBubble use api.mfanxing., while guardBubbleList on the next
     * line uses an api.fx. literal.
     */
    FxConfigKey guardCancelBubble = new FxConfigKey("api.mfanxing.guard_cancelbubble");
    FxConfigKey guardBubbleList = new FxConfigKey("api.fx.GuardService_getBubbleList");
    //家族相关
    FxConfigKey guildList = new FxConfigKey("api.fx.home.getGuildList");
    FxConfigKey guildDetailHtml = new FxConfigKey("html.mfanxing.guild_detail");
    /**
     * purchaseStatus is declared in the guild section but has no guild or home segment in its
     * literal.
     */
    FxConfigKey purchaseStatus = new FxConfigKey("api.fx.get_purchase_status");
    //频道玩法
    FxConfigKey teaseAnchorConfigs = new FxConfigKey("api.show.teaseanchor_configs");
    FxConfigKey jsUrlVerify = new FxConfigKey("api.fx.jsurl.verify");
    /**
     * jsUrlTicketVerify and jsUrlVerify share the api.fx.jsurl. prefix and differ only in their
     * last segment.
     */
    FxConfigKey jsUrlTicketVerify = new FxConfigKey("api.fx.jsurl.ticket_verify");
    //集字
    FxConfigKey signActIndex = new FxConfigKey("api.fx.sign.act_index");
    /**
     * These sign keys use a lowercase "sign" segment. signTempInfo and signProgressForMob use a
     * capitalised "Sign", and since Java string comparison is case-sensitive, the two groups never
     * compare equal.
     */
    FxConfigKey signPieceCompose = new FxConfigKey("api.fx.sign.piece_compose");
    FxConfigKey signPieceDetail = new FxConfigKey("api.fx.sign.piece_detail");
    FxConfigKey signUserIndex = new FxConfigKey("api.fx.sign.user_index");
    FxConfigKey signUserReceive = new FxConfigKey("api.fx.sign.user_receive");
    /**
     * userCoin is grouped with the sign keys but uses api.mfx., not api.fx.sign.
     */
    FxConfigKey userCoin = new FxConfigKey("api.mfx.get_user_coin");

	/*===================== 关注相关 =================================*/
    FxConfigKey focusIsFollow = new FxConfigKey("api.mfanxing.focus.isFollow");
    FxConfigKey focusAnchors = new FxConfigKey("api.mfanxing.focus.anchors");
    FxConfigKey focusFollowListForIndex = new FxConfigKey("api.mfanxing.focus.followListForIndex");
    FxConfigKey focusBatchIsFollow = new FxConfigKey("api.mfanxing.focus.batchIsFollow");
    FxConfigKey focusDoFollow = new FxConfigKey("api.mfanxing.focus.doFollow");
    FxConfigKey focusNoticeList = new FxConfigKey("api.mfanxing.focus.noticeList");
    FxConfigKey focusIsNotice = new FxConfigKey("api.mfanxing.focus.isNotice");
    FxConfigKey focusAllFollowList = new FxConfigKey("api.mfanxing.focus.allFollowList");
    FxConfigKey focusNormalFollowList = new FxConfigKey("api.mfanxing.focus.normalFollowList");
    FxConfigKey focusStarFollowList = new FxConfigKey("api.mfanxing.focus.starFollowList");
    FxConfigKey focusMobileFollowList = new FxConfigKey("api.mfanxing.focus.mobileFollowList");
    FxConfigKey focusList = new FxConfigKey("api.mfanxing.focus.list");
    FxConfigKey focusOptFollow = new FxConfigKey("api.mfanxing.focus.optFollow");
    FxConfigKey focusLiveCount = new FxConfigKey("api.mfanxing.focus.liveCount");
    FxConfigKey focusMobileUserFollowList = new FxConfigKey("api.mfanxing.focus.mobileUserFollowList");
    FxConfigKey focusRecommend = new FxConfigKey("api.mfanxing.focus.recommend");
    FxConfigKey focusDoNotice = new FxConfigKey("api.mfanxing.focus.doNotice");
    FxConfigKey focusOpusListV1 = new FxConfigKey("api.mfanxing.focus.getFocusOpusList.v1");
    FxConfigKey focusDoMixNotice = new FxConfigKey("api.mfanxing.focus.doMixNotice");
    FxConfigKey focusFansList = new FxConfigKey("api.mfanxing.focus.fansList");
    FxConfigKey focusChangeAssociated = new FxConfigKey("api.mfanxing.focus.changeAssociated");
    FxConfigKey focusOpusList = new FxConfigKey("api.mfanxing.focus.getFocusOpusList");

    /**
     * Six of the eight cdn keys mirror a plain focus key: for example,
     * "api.mfanxing.focus.liveCount" becomes "api.mfanxing.cdn.focus.liveCount".
     * cdnFocusSubStarCount and cdnFocusLiveRecommend have no plain counterpart here.
     */
    FxConfigKey cdnFocusSubStarCount = new FxConfigKey("api.mfanxing.cdn.focus.getSubStarCount");
    FxConfigKey cdnFocusFollowListForIndex = new FxConfigKey("api.mfanxing.cdn.focus.followListForIndex");
    FxConfigKey cdnFocusMobileFollowList = new FxConfigKey("api.mfanxing.cdn.focus.mobileFollowList");
    FxConfigKey cdnFocusMobileUserFollowList = new FxConfigKey("api.mfanxing.cdn.focus.mobileUserFollowList");
    FxConfigKey cdnFocusLiveCount = new FxConfigKey("api.mfanxing.cdn.focus.liveCount");
    FxConfigKey cdnFocusRecommend = new FxConfigKey("api.mfanxing.cdn.focus.recommend");
    FxConfigKey cdnFocusLiveRecommend = new FxConfigKey("api.mfanxing.cdn.focus.live.recommend");
    FxConfigKey cdnFocusList = new FxConfigKey("api.mfanxing.cdn.focus.list");

    FxConfigKey pkRoomList = new FxConfigKey("api.mfanxing.pk_room_list");
    FxConfigKey pkRoomEnterRoomInfo = new FxConfigKey("api.mfanxing.pk_room_enterroom_info");
    /**
     * socketInfo is an api.mfanxing. key and is separate from socketSchedulerAddressV2, which is
     * an api.show. key.
     */
    FxConfigKey socketInfo = new FxConfigKey("api.mfanxing.get_socket_info");
    //娱乐圈
    FxConfigKey liveMallGuardianList = new FxConfigKey("api.mfx.livemall.guardianlist");
    /**
     * h5LiveMallGuardian is the only key with the api.h5. prefix; the other live-mall keys use
     * api.mfx.livemall.
     */
    FxConfigKey h5LiveMallGuardian = new FxConfigKey("api.h5.livemall.guardian");
    FxConfigKey liveMallFansPrizes = new FxConfigKey("api.mfx.livemall.fansprizes");
    FxConfigKey liveMallRenewal = new FxConfigKey("api.mfx.livemall.renewal");
    /**
     * hasSongPitchExternal and songPitchExternal differ only by "has_" versus "get_" in their last
     * segment.
     */
    FxConfigKey hasSongPitchExternal = new FxConfigKey("api.fx.has_song_pitch_external");
    FxConfigKey songPitchExternal = new FxConfigKey("api.fx.get_song_pitch_external");
    FxConfigKey mPayList = new FxConfigKey("api.fx.rechargepayservice.getmpaylist");
    //娱乐圈图表展示h5
    FxConfigKey liveMallAHtml = new FxConfigKey("html.mfanxing.livemalla");

    FxConfigKey vipExpireNotify = new FxConfigKey("api.mfanxing.vip_expireNotify");

    FxConfigKey signTempInfo = new FxConfigKey("api.fx.Sign.getTempInfo");

    FxConfigKey signProgressForMob = new FxConfigKey("api.fx.Sign.progressForMob");
    FxConfigKey configTips = new FxConfigKey("api.fx.Config.getConfigTips");
    //收益相关
    FxConfigKey starSettlements = new FxConfigKey("api.fx.star.getSettlements");
    /**
     * The income keys split between api.fx.star. and api.fx.SettleMentWay., and the latter has
     * internal capitals that must be kept exactly.
     */
    FxConfigKey starSettlementApplys = new FxConfigKey("api.fx.star.getSettlementApplys");
    FxConfigKey beanAndIncome = new FxConfigKey("api.fx.SettleMentWay.getBeanAndIncome");
    FxConfigKey settlementJudge = new FxConfigKey("api.fx.SettleMentWay.settlementJudge");
    FxConfigKey verifySettlementPass = new FxConfigKey("api.fx.SettleMentWay.verifySettlementPass");
    FxConfigKey settlementWay = new FxConfigKey("api.fx.SettleMentWay.get");

    FxConfigKey userIdentity = new FxConfigKey("api.mfanxing.mobileLive.getUserIdentity");
    /**
     * signupHtml's literal "html.mfanxing.signup" is a prefix of signupMsgHtml's
     * "html.mfanxing.signup_msg", so only full equality separates them.
     */
    FxConfigKey signupMsgHtml = new FxConfigKey("html.mfanxing.signup_msg");
    FxConfigKey signupHtml = new FxConfigKey("html.mfanxing.signup");

    /**
     * liveTimeLogs shares api.fx.star. with the settlement keys above it.
     */
    FxConfigKey liveTimeLogs = new FxConfigKey("api.fx.star.getLiveTimeLogs");

    //短视频
    FxConfigKey topicSearch = new FxConfigKey("shortvideo.topic.search");
    FxConfigKey userHome = new FxConfigKey("shortvideo.user.home");
    FxConfigKey userFeedback = new FxConfigKey("shortvideo.user.feedback");
    FxConfigKey videoUserReport = new FxConfigKey("shortvideo.video.user.report");
    FxConfigKey videoDigest = new FxConfigKey("shortvideo.video.digest");
    FxConfigKey videoFilters = new FxConfigKey("shortvideo.conf.video.filters");
    FxConfigKey favoriteShortVideo = new FxConfigKey("shortvideo.user.favorite.shortvideo");
    FxConfigKey videoAudioCollection = new FxConfigKey("shortvideo.video.audio.collection");
    FxConfigKey videoWithCostar = new FxConfigKey("shortvideo.video.with.costar");
    FxConfigKey userRecommend = new FxConfigKey("shortvideo.user.recommend");
    FxConfigKey videoAudioHot = new FxConfigKey("shortvideo.video.audio.hot");
    FxConfigKey userShortVideo = new FxConfigKey("shortvideo.user.shortvideo");
    FxConfigKey videoUserAudio = new FxConfigKey("shortvideo.video.user.audio");
    FxConfigKey videoDaily = new FxConfigKey("shortvideo.video.daily");
    FxConfigKey videoCatalogList = new FxConfigKey("shortvideo.video.catalog.list");
    FxConfigKey videoRecommend = new FxConfigKey("shortvideo.video.recommend");
    FxConfigKey userShortVideoComments = new FxConfigKey("shortvideo.user.shortvideo.comments");
    FxConfigKey userStatusFans = new FxConfigKey("shortvideo.user.status.fans");
    FxConfigKey userStatusFollows = new FxConfigKey("shortvideo.user.status.follows");
    FxConfigKey msgCostarList = new FxConfigKey("shortvideo.msg.costar.list");
    FxConfigKey userShortVideoLikes = new FxConfigKey("shortvideo.user.shortvideo.likes");
    FxConfigKey msgPull = new FxConfigKey("shortvideo.msg.pull");
    FxConfigKey msgRead = new FxConfigKey("shortvideo.msg.read");
    FxConfigKey videoGetCostar = new FxConfigKey("shortvideo.video.get.costar");
    FxConfigKey videoCatalogs = new FxConfigKey("shortvideo.video.catalogs");
    FxConfigKey videoTopicArea = new FxConfigKey("shortvideo.video.topic.area");
    FxConfigKey versionUpgrade = new FxConfigKey("shortvideo.conf.version.upgrade");
    FxConfigKey videoDownload = new FxConfigKey("shortvideo.video.download");
    /**
     * videoPlayCdn and videoPlayPendantEntry both extend videoPlay's literal
     * "shortvideo.video.play", so three keys begin with that text.
     */
    FxConfigKey videoPlayCdn = new FxConfigKey("shortvideo.video.play.cdn");
    FxConfigKey msgZhushouList = new FxConfigKey("shortvideo.msg.zhushou.list");
    FxConfigKey msgAtMeList = new FxConfigKey("shortvideo.msg.atme.list");
    FxConfigKey realNameInfo = new FxConfigKey("shortvideo.realname.info");
    FxConfigKey videoAnonLike = new FxConfigKey("shortvideo.video.anon.like");
    FxConfigKey videoUploadPrivilege = new FxConfigKey("shortvideo.user.video.upload.privilege");
    /**
     * videoUploadAppeal's literal is a prefix of videoUploadAppealStatus's literal on the next
     * line.
     */
    FxConfigKey videoUploadAppeal = new FxConfigKey("shortvideo.user.video.upload.appeal");
    FxConfigKey videoUploadAppealStatus = new FxConfigKey("shortvideo.user.video.upload.appeal.status");
    FxConfigKey videoPlayPendantEntry = new FxConfigKey("shortvideo.video.play.pendant.entry");

    // 大导演
    FxConfigKey bigDirectorQuestionInfo = new FxConfigKey("shortvideo.activity.bigdirector.question.info");
    /**
     * The big-director keys share "shortvideo.activity.bigdirector.question." and differ only in
     * their final segment.
     */
    FxConfigKey bigDirectorQuestionChoose = new FxConfigKey("shortvideo.activity.bigdirector.question.choose");

    /**
     * A new key follows the same pattern: declare a field initialised with its literal. It is
     * created together with all the others when the interface is first initialised, and any class
     * implementing this interface inherits it.
     */
    FxConfigKey textFilter = new FxConfigKey("shortvideo.text.filter");
}
