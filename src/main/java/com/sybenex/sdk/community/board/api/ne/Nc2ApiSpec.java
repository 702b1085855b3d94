/*
 * Declares nothing that runs. The body holds only one private string constant and empty private
 * nested classes, grouped under comment headings such as Auth, Alarm, Board > Article, GameData,
 * User and Calendar. None of the nested classes has fields or methods, so they carry no data or
 * behaviour. Because every member is private, nothing outside this class body can name or create
 * them, and the names serve only as a list in the source.
 */
package com.sybenex.sdk.community.board.api.ne;

/**
 * Package-private, so only types in the api.ne package can refer to it. With no constructor
 * written, Java supplies a default one.
 */
class Nc2ApiSpec {
    /**
     * Private, so only code inside this class body, including its nested classes, can read it.
     */
    private static final String REFERENCE = "Reference";

    // Auth
    private class AppGroupCode {}
    /**
     * Like every class here, this is a non-static inner class, so creating one would need an
     * enclosing Nc2ApiSpec instance. Being private, it cannot be created outside this body.
     */
    private class AuthNToken {}
    private class VerifySession {}

    // Config
    private class Config10 {}

    // Alarm
    private class AlarmAll {}
    private class AlarmCount {}
    private class AlarmMarkAsRead {}
    private class AlarmDelete {}

    // Board > Article
    private class ArticleSearch {}
    private class ArticleAll {}
    private class ArticleLatestArticle {}
    private class ArticleAllBoard {}
    private class ArticleSearchAllBoard {}
    private class Article {}
    private class ArticleWrite {}
    private class ArticleModify {}
    private class ArticleDelete {}
    private class ArticleReport {}
    private class ArticleIsLikeEnable {}
    private class ArticleLike {}
    private class ArticleUnLike {}
    private class ArticleVoteUpDown {}
    private class ArticleVoteCancelUpDown {}

    // Board > Board
    private class TopNoticeAll {}
    private class TopNotice {}
    private class BoardAll {}
    private class BoardSearchCategories {}
    private class BoardPermission {}
    private class BoardPermissionAll {}
    private class CategoryAll {}
    private class CategoryMultipleBoards {}
    private class CategoryDepth {}

    // Board > Comment
    private class CommentBestAll {}
    private class Comment {}
    private class CommentAll {}
    private class CommentWrite {}
    private class CommentModify {}
    private class CommentDelete {}
    private class CommentReport {}
    private class CommentLike {}
    private class CommentUnLike {}
    private class CommentVoteUpDown {}
    private class CommentVoteCancelUpDown {}

    // Promotion
    private class PromotionAll {}
    private class PromotionAllByRange {}

    // GameData
    private class GameDataCharacterAll {}
    private class GameDataServerAll {}
    private class GameDataNewServerAll {}
    private class GameDataGuildMemberAll {}
    private class GameDataGuildMember {}
    private class GameDataCharacterByName {}
    private class GameDataCharacterById {}
    private class GameDataGuildByCharacterId {}
    private class GameDataGuildByGuildId {}

    // Introduction
    private class Introduction {}
    private class IntroductionAll {}
    private class IntroductionSave {}
    private class IntroductionModify {}

    // ProfileImage
    private class ProfileImageRegister {}
    private class ProfileImageDelete {}

    // Search
    private class Search {}
    private class SearchSuggest {}
    private class ArticleSearchSuggest {}

    // FileServer
    private class FileServerTokenBoard {}
    private class FileServerTokenProfileImage {}

    // User
    private class UserMyArticleCount {}
    private class UserArticleCount {}
    private class UserMyCommentedArticleCount {}
    private class UserCommentedArticleCount {}
    private class UserMyScrapCount {}
    private class UserArticleAll {}
    private class UserMyArticleAll {}
    private class UserCommentedArticleAll {}
    private class UserMyCommentedArticleAll {}
    private class UserMyScrapAll {}
    private class UserMe {}
    private class UserIsBan {}
    private class UserReportCount {}

    // Scrap
    private class Scrap {}
    private class ScrapCancel {}
    private class ScrapCancelByArticleId {}
    private class ScrapIsAble {}

    // BucketCommon
    private class BucketCommon {}

    // BucketCommunity
    private class BucketCommunity {}

    // Config
    private class ConfigCryptoKey {}
    /**
     * This is the second group under a Config heading. Java only requires each nested class name
     * to be unique across the whole class body, so Config10 and ConfigCryptoKey can sit under
     * separate headings of the same name.
     */
    private class ConfigPolicy {}
    private class ConfigMaintenance {}

    // Calendar
    private class CalendarSchedulesCreate {}
    private class CalendarSchedulesModify {}
    private class CalendarSchedules {}
    private class CalendarSchedulesDetail {}
    private class CalendarSchedulesDelete {}
    private class CalendarCreateToken {}
    private class CalendarInvitation {}
    private class CalendarInvitationSummary {}

    // Issue
    private class IssueComment {}

    // ArticleExtra
    private class ArticleExtra {}
}
