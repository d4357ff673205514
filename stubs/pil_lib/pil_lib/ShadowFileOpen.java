// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// FileOpen's H natives, run as a Robolectric shadow.
package pil_lib;

import com.ixvito.imageviewer.FileOpen;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FileOpen.class)
public class ShadowFileOpen extends ShadowActivity {
}
