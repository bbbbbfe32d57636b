/*
 * Lists the failures a load reports through LoadCallback.onFailed, each pairing a fixed negative
 * code with a short message, so callers can compare either the enum value or its errorCode.
 */
package drawable.loader;

public enum DrawableLoadError {
  PARAMS_ERROR(-100, "invalid params."),
  REQUEST_ERROR(-102, "request url failed"),
  DOWNLOAD_ERROR(-103, "download from net failed"),
  LOCAL_PATH_ERROR(-104, "read from local path failed."),
  CREATE_ERROR(-105, "create drawable failed.")

  ;
  public final String errorMessage;
  public final int errorCode;

  DrawableLoadError(int code, String message) {
    this.errorCode = code;
    this.errorMessage = message;
  }

  /**
   * Its output names the fields mErrorCode and mErrorMessage.
   */
  @Override
  public String toString() {
    return "DrawableLoadError{" +
        "mErrorCode=" + errorCode +
        ", mErrorMessage='" + errorMessage + '\'' +
        '}';
  }
}
