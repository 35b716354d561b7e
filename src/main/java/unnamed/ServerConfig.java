package unnamed;

/**
 * Server addresses filled by BusinessCardApplication.onCreate from the native server_config
 * library, which reads them from this machine's setting (BCM_SERVER_URL) rather than from a fixed
 * host. The API endpoints of ApiConfig are built on apiBaseUrl, which must end with "/".
 */
public class ServerConfig {

    public static String serviceName;
    public static String baseUrl;
    public static String imageBucketName;
    public static String videoBucketName;
    public static String advBaseUrl;
    public static String tutorialVideoUrl;
    public static String privacyPolicyUrl;
    public static String stockThumbnailUrl;
}
