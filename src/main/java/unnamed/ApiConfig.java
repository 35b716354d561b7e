package unnamed;

/**
 * Collects the server endpoints, each formed by appending a method name to ServerConfig.baseUrl
 * when the class is initialized, together with static limits and switches read elsewhere, such as
 * adsBlocked and debugConsent in the ad code.
 */
public class ApiConfig {

      /**
       * Read once during class initialization; every url below is fixed from this value.
       */
      private static final String baseUrl=ServerConfig.baseUrl;
      /**
       * loginForGuestUrl and guestLoginUrl resolve to the same endpoint, as do
       * imagesByCatalogIdUrl and imagesByCatalogIdAltUrl.
       */
      public static final String loginForGuestUrl=baseUrl+"doLoginForGuest";
      public static final String videosFromPixabayUrl=baseUrl+"getVideosFromPixabay";
      public static final String guestLoginUrl=baseUrl+"doLoginForGuest";
      public static final String sampleDataWebpUrl=baseUrl+"getJsonSampleDataWithLastSyncTime_webp";
      public static final String deletedJsonIdUrl=baseUrl+"getDeletedJsonId";
      public static final String deletedCatalogIdUrl=baseUrl+"getDeletedCatalogId";
      public static final String jsonDataUrl=baseUrl+"getJsonData";
      public static final String registerUserDeviceUrl=baseUrl+"registerUserDeviceByDeviceUdid";

      public static final String catalogBySubCategoryIdUrl=baseUrl+"getCatalogBySubCategoryId";
      public static final String bkgVideosByCatalogIdUrl=baseUrl+"getBkgVideosByCatalogId";
      public static final String imagesByCatalogIdUrl=baseUrl+"getImagesByCatalogId";
      public static final String catalogBySubCategoryIdWithLastSyncTimeUrl=baseUrl+"getCatalogBySubCategoryIdWithLastSyncTime";
      public static final String userFeedsUrl=baseUrl+"saveUserFeeds";
      public static final String audioByCatalogIdUrl =baseUrl+"getAudioByCatalogId";
      /**
       * The feedback endpoint; the server setting gives no separate feedback address, so it is saveUserFeeds.
       */
      public static final String saveUserFeedsUrl=userFeedsUrl;
      public static final String catalogsByTypeWebpUrl=baseUrl+"getCatalogsByTypeInWebp";
      public static final String allFontsByCatalogIdUrl=baseUrl+"getAllFontsByCatalogId";
      public static final String corruptedFontListUrl=baseUrl+"getCorruptedFontList";
      public static final String contentByCatalogIdUrl=baseUrl+"getContentByCatalogId";
      public static final  String imagesByCatalogIdAltUrl=baseUrl+"getImagesByCatalogId";

      /**
       * Both timeouts are in milliseconds, 60000 ms being 60 seconds.
       */
      public static final Integer defaultTimeoutMs=60000;
      public static final Integer syncTimeoutMs=60000;
      public static final Integer maxWidth=720;
      /**
       * Mutable switches: the banner code checks adsBlocked both before loading and again when an
       * ad arrives, and debugConsent makes the consent flow register a test device and force EEA
       * geography.
       */
      public static boolean adsBlocked=false;
      public static boolean offlineMode=false;
      public static boolean testMode=false;
      public static boolean debugConsent=false;
      public static int defaultLayoutType=1;
      public static int defaultSortOrder=0;
      public static int maxRetryCount=10;
      public static int pageSize=9;

      public static int columnCount=4;
      /** Portrait (1), as the editors default to when no orientation is passed. */
      public static final int DEFAULT_ORIENTATION=1;
}
