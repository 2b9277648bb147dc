/*
 * Turns an AylaError into the text shown to the user. The text is chosen by error subtype, by
 * server response code, and by phrases found in the response body or detail message. The two
 * Context overloads only resolve a default string resource and delegate to the third, which does
 * all the matching. After the subtype branch, every "ayla" in the result is replaced by the app
 * name. Otherwise, a timed-out command message is swapped for the request-timeout string.
 */
package com.pelvelin.smarthome;

import android.content.Context;

import com.mitenia.aylasdk.MiteNia;
import com.mitenia.aylasdk.error.AuthError;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.NetworkError;
import com.mitenia.aylasdk.error.ServerError;
import com.sunvalley.sunhome.R;

public class HHErrorUtils {
    /**
     * HTTP status codes that get their own wording. Any other code falls to the switch's default
     * branch.
     */
    private static final int SERVER_ERROR_TIMEOUT = 408;
    private static final int SERVER_ERROR_NOT_FOUND = 404;
    private static final int SERVER_ERROR_422 = 422;
    private static final int SERVER_ERROR_TOKEN_EXPIRE = 403;

    /**
     * Get UserMessage
     * @param context
     * @param error
     * @return
     */
    static public String getUserMessage(Context context, AylaError error) {
        // Uses the unknown_error string as the fallback text.
        return getUserMessage(error, context.getResources().getString(R.string.unknown_error));
    }

    /**
     * Get UserMessage
     * @param context
     * @param error
     * @param defaultMessageID
     * @return
     */
    static public String getUserMessage(Context context, AylaError error, int defaultMessageID) {
        return getUserMessage(error, context.getResources().getString(defaultMessageID));
    }

    /**
     * Get UserMessage
     * @param error
     * @param defaultMessage
     * @return
     */
    static public String getUserMessage(AylaError error, String defaultMessage) {
        // Stays empty when no branch below sets it, so callers can receive "", for example for an
        // AuthError whose detail matches no phrase.
        String resultMessage = "";
        // For a null error every instanceof check is false and the final else skips null. The
        // result is therefore defaultMessage, subject only to the post-processing at the end.
        if (error == null) {
            resultMessage = defaultMessage;
        }

        if (error instanceof ServerError) {
            ServerError se = (ServerError) error;
            int errCode = ((ServerError) error).getServerResponseCode();
            // Codes 404, 403 and 408 prefix a fixed English sentence to defaultMessage. Code 422
            // is decided by the body text.
            switch (errCode) {
                case SERVER_ERROR_NOT_FOUND:
                    resultMessage = "The requested resource was not found. " + defaultMessage;
                    break;
                case SERVER_ERROR_TOKEN_EXPIRE:
                    resultMessage = "The token has expired. " + defaultMessage;
                    break;
                case SERVER_ERROR_422:
                    // The body is decoded with the platform default charset. A missing body
                    // becomes "", which matches no phrase and gives the unknown-error text.
                    String responseStr = se.getServerResponseData() != null
                            ? new String(se.getServerResponseData()) : "";
                    // The first matching phrase wins. For example, a body containing both "email"
                    // and "has already been taken" takes the email branch, and "user_email" is
                    // checked inside it to choose the share failure text.
                    if (responseStr.contains("current_password")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext().getResources()
                                        .getString(R.string.FGPWD_MSG_newPasswordConfirm);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("reset_password_token")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext().getResources()
                                        .getString(R.string.reset_MSG_tokenIsInvalid);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("email")) {
                        if (responseStr.contains("user_email")) {
                            defaultMessage =
                                    MiteNia.sharedInstance().getContext()
                                            .getString(R.string.share_MSG_createFailure);
                        } else {
                            defaultMessage =
                                    MiteNia.sharedInstance().getContext()
                                            .getString(R.string.signUp_MSG_notRegistered);
                        }
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("has already been taken")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext()
                                        .getString(R.string.signUp_MSG_hasBeenTaken);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("is too short (minimum is 6 characters)")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext()
                                        .getString(R.string.reset_MSG_passwordTooShort);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("You have to confirm your account before" +
                            " continuing")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext()
                                        .getString(R.string.reset_MSG_noAccount);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("Password must be between 8")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext()
                                        .getString(R.string.reset_MSG_passwordTooShort);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("User ID is already granted for that resource")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext()
                                        .getString(R.string.share_MSG_createFailure);
                        resultMessage = defaultMessage;
                    } else if (responseStr.contains("Cannot find the user. Error from facebook")) {
                        defaultMessage =
                                MiteNia.sharedInstance().getContext()
                                        .getString(R.string.signIn_MSG_facebookUnbindEmail);
                        resultMessage = defaultMessage;
                    } else {
                        resultMessage = "Unknown server or network error. " + defaultMessage;
                    }
                    break;
                case SERVER_ERROR_TIMEOUT:
                    resultMessage = "Server operation is taking too long. " + defaultMessage;
                    break;
                default:
                    // Unlisted codes show the raw body. For example, 500 with body "oops" gives
                    // "Response Code: 500\noops;\n" followed by the default message.
                    byte[] responseData = se.getServerResponseData();
                    if (responseData != null && responseData.length > 0) {
                        resultMessage = "Response Code: " + errCode + "\n" + new String(responseData) + ";\n" + defaultMessage;
                    } else {
                        resultMessage = "Unknown server or network error. " + defaultMessage;
                    }
                    break;
            }
        } else if (error instanceof AuthError) {
            // Matching is done by substring on the detail text. Text that matches none of the
            // phrases leaves the result empty.
            String errorMessage = ((AuthError) error).getDetailMessage();
            if (errorMessage.contains("Invalid email or password")) {
                defaultMessage =
                        MiteNia.sharedInstance().getContext().getResources()
                                .getString(R.string.signIn_MSG_icorrect);
                resultMessage = defaultMessage;
            } else if (errorMessage.contains("Your account is locked")) {
                defaultMessage =
                        MiteNia.sharedInstance().getContext().getResources()
                                .getString(R.string.signIn_MSG_accountIsLocked);
                resultMessage = defaultMessage;
            } else if (errorMessage.contains("You have to confirm your account before continuing")) {
                defaultMessage =
                        MiteNia.sharedInstance().getContext().getResources()
                                .getString(R.string.signIn_MSG_accountConfirm);
                resultMessage = defaultMessage;
            } else if (errorMessage.contains("Your refresh token is invalid")) {
                // Returned as a literal English sentence rather than a string resource.
                resultMessage = "Your refresh token is invalid";

            }
        } else if (error instanceof InvalidArgumentError) {
            // Only the identical-password case produces text. Any other invalid-argument error
            // yields "".
            if (error.getMessage().contains("Current and new password are identical")) {
                defaultMessage =
                        MiteNia.sharedInstance().getContext().getResources()
                                .getString(R.string.FGPWD_MSG_sameOldNewPWD);
                resultMessage = defaultMessage;
            }
        } else if (error instanceof NetworkError) {
            // Every network error becomes the connectivity string, whatever default the caller
            // passed.
            defaultMessage =
                    MiteNia.sharedInstance().getContext().getResources()
                            .getString(R.string.APP_MSG_connectivity);
            resultMessage = defaultMessage;
        } else {
            // Other subtypes show their localized message, then ".\n", then the default. A null or
            // empty message leaves the result empty.
            if (error != null && error.getLocalizedMessage() != null)
                if (!error.getLocalizedMessage().equals("")) {
                    resultMessage = error.getLocalizedMessage() + ".\n" + defaultMessage;
                }
        }

        // replace is case-sensitive and covers every occurrence. Because of the else-if, a timeout
        // message that also contains "ayla" only gets the name replacement.
        if (resultMessage.contains("ayla")) {
            resultMessage =
                    resultMessage.replace("ayla", MiteNia.sharedInstance().getContext().getString(R.string.app_sunhome_name));
        } else if (resultMessage.contains("Timed out waiting for command response")) {
            resultMessage =
                    MiteNia.sharedInstance().getContext().getResources()
                            .getString(R.string.APP_MSG_requestTimeOut);
        }
        return resultMessage;
    }
}
