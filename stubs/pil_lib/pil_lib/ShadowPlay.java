// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// Play's G natives, run as a Robolectric shadow.
package pil_lib;

import com.ixvito.imageviewer.Play;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Play.class)
public class ShadowPlay extends ShadowActivity {
}
