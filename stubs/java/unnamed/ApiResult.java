package unnamed;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Play Games result that SocialResultCallback hands to SocialService (type only).
 */
public interface ApiResult extends Result {
}
