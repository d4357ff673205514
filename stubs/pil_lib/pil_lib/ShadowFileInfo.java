// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// FileInfo's I natives, run as a Robolectric shadow.
package pil_lib;

import com.ixvito.imageviewer.FileInfo;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FileInfo.class)
public class ShadowFileInfo extends ShadowActivity {
}
