// Stand-in for the app's native imaging library pil_lib (libpil_lib.so, not in the sources):
// Play.PlasmaView's F natives, run as a Robolectric shadow.
package pil_lib;

import com.ixvito.imageviewer.Play;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(Play.PlasmaView.class)
public class ShadowPlasmaView extends ShadowView {
}
