/*
 * Handles a tap on an access-list button. It first folds the fragment's expanded buttons away.
 * Then, if entries are checked, it starts ActivityAccess on them through the activity's
 * startActivityForResult.
 */
package actions;

import android.content.Intent;
import android.view.View;

import org.dorbezo.acmc.access.AccessListFragment;
import org.dorbezo.acmc.access.ActivityAccess;
import org.dorbezo.acmc.access.ExpandableAccessList;

/**
 * Compare button of the access list (kind 2): opens the checked entries together for editing; the
 * result comes back to the host and from there to handleActivityResult.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final AccessListFragment fragment;

    public ActionClickListener(int kind, AccessListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Collapsing happens even when nothing is checked, so a tap with an empty selection still
        // closes the button row.
        if (!fragment.buttonsCollapsed) fragment.collapseButtons();
        if (fragment.checkedRequests != null && !fragment.checkedRequests.isEmpty()) {
            // The checked list goes in whole under "hashCode". A null or empty list starts
            // nothing.
            Intent intent = new Intent(fragment.requireContext(), ActivityAccess.class)
                    .putExtra("mode", 3)
                    .putIntegerArrayListExtra("hashCode", fragment.checkedRequests);
            // Starting through the activity rather than the fragment delivers the result, under
            // REQUEST_ACCESS, to the activity's onActivityResult.
            fragment.requireActivity().startActivityForResult(intent, ExpandableAccessList.REQUEST_ACCESS);
        }
    }
}
