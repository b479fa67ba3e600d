// Stand-in for androidx.databinding:viewbinding, a library that no registry serves here,
// with only the members the app calls.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
