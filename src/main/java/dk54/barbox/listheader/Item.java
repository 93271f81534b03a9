package dk54.barbox.listheader;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of the suggestion list: it names its row type and draws itself.
 */
public interface Item {
    int getViewType();

    View getView(LayoutInflater inflater, View convertView);
}
