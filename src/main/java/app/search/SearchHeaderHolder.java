/*
 * RecyclerView view holder for a search result header row; it looks up the title text view once at
 * construction, so binding can reuse the reference.
 */
package app.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public class SearchHeaderHolder extends RecyclerView.ViewHolder {

    public FFTMTextView titleView;


    public SearchHeaderHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tvSearchResultHeaderTitle);
    }
}// end of SearchHeaderHolder
