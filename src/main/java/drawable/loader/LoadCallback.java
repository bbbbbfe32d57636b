/*
 * Receives a load's outcome: the decoded bitmap or the failure kind.
 */
package drawable.loader;

import android.graphics.Bitmap;

public interface LoadCallback {
  void onLoadSuccess(Bitmap bitmap);
  void onFailed(DrawableLoadError error);
}
