package com.mirotia.aermatic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;

/**
 * FAQ list of a fixed 10 rows where at most one answer is shown after a tap.
 */
public class FaqListAdapter extends RecyclerView.Adapter<FaqListAdapter.FaqViewHolder> {
    /**
     * Static, so the last tapped row is shared by every instance of this adapter and survives a
     * new adapter.
     */
    private static int currentPosition = 0;
    private boolean expanded = false;

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.faq_list_row, viewGroup, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder faqViewHolder, int position) {


        // Each row stores in its tag whether its own answer is open; onClick reads it to decide
        // whether to open or close.
        faqViewHolder.rootLinearLayout.setTag(expanded && currentPosition == position);
        faqViewHolder.tvCollapse.setText("+");
        faqViewHolder.tvAnswer.setVisibility(View.GONE);


        //show the answer of the row clicked last, runs after notifyDataSetChanged() in onClick()
        if (expanded && currentPosition == position) {
            faqViewHolder.tvCollapse.setText("-");
            faqViewHolder.tvAnswer.setVisibility(View.VISIBLE);
            // Reset after opening one row so the next full rebind shows every row closed unless
            // tapped again.
            expanded = false;
        }


        //collapse and expand on click of a list row
        faqViewHolder.rootLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentPosition = position;   // set value of position of the onclicked row here, which can be used in onbindviewholder

                Boolean tag = (Boolean) faqViewHolder.rootLinearLayout.getTag();
                if (tag)   // if expanded
                {
                    expanded = false;

                } else {
                    // Opening any row closes the others because the rebind hides every answer
                    // except currentPosition.
                    expanded = true;
                }

                faqViewHolder.rootLinearLayout.setTag(expanded);

                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        // Fixed at 10 rows regardless of content.
        return 10;
    }

    class FaqViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLinearLayout;
        TextView tvCollapse;
        TextView tvQuestion;
        TextView tvAnswer;


        public FaqViewHolder(View itemView) {
            super(itemView);
            rootLinearLayout = itemView.findViewById(R.id.rootListRow);
            tvCollapse = itemView.findViewById(R.id.tvCollapse);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            tvAnswer = itemView.findViewById(R.id.tvAnswer);
        }

    }
}
