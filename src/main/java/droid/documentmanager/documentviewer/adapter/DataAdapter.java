/*
 * Shows document entries in a RecyclerView, one row each with a type icon, a name and a size, and
 * narrows the rows by a text query. The constructor copies the full list into a second list.
 * Binding, the row count and click lookups all read that second list. filter rebuilds it from the
 * full list, which it never changes, and then refreshes the view. Each row's clickable layout
 * stores its bound position as a tag, and the click handler turns that tag back into an entry for
 * the caller's callback.
 */
package droid.documentmanager.documentviewer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.documentmanager.documentviewer.R;

import java.util.ArrayList;
import java.util.Locale;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
    Context context;
    /**
     * Full source list. filter only reads it, so clearing the query can bring back every entry.
     */
    ArrayList<DocFiles> docFiles;
    public OnItemClick onItemClick;
    /**
     * Entries currently shown, starting as a copy of the full list. Binding, counting and clicks
     * all index into this list.
     */
    ArrayList<DocFiles> tempFiles = new ArrayList<>();

    public interface OnItemClick {
        void onListClick(DocFiles docFiles);
    }

    public DataAdapter(Context context, OnItemClick onItemClick, ArrayList<DocFiles> docFiles) {
        this.context = context;
        this.onItemClick = onItemClick;
        this.docFiles = docFiles;
        tempFiles.addAll(docFiles);
    }

    @Override
    public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {
        // The icon checks run one after another and none of them returns, so the last matching
        // substring wins: "notes.pdf.txt" gets the text icon. Matching is by substring, so
        // "report.docx" also matches ".doc".
        if (tempFiles.get(position).name.contains(".pdf")) {
            holder.iv_logo.setImageResource(R.drawable.pdf);
        }
        if (tempFiles.get(position).name.contains(".ppt") || tempFiles.get(position).name.contains(".pptx")) {
            holder.iv_logo.setImageResource(R.drawable.ppt);
        }
        if (tempFiles.get(position).name.contains(".xls") || tempFiles.get(position).name.contains(".xlsx")) {
            holder.iv_logo.setImageResource(R.drawable.xls);
        }
        if (tempFiles.get(position).name.contains(".txt")) {
            holder.iv_logo.setImageResource(R.drawable.txt);
        }
        if (tempFiles.get(position).name.contains(".doc") || tempFiles.get(position).name.contains(".docx")) {
            holder.iv_logo.setImageResource(R.drawable.doc);
        }
        holder.tv_file_name.setText(tempFiles.get(position).name);
        if (tempFiles.get(position).size >= 1024) {
            holder.tv_file_size.setText("Size:" + tempFiles.get(position).size + "kb");

        } else {
            holder.tv_file_size.setText("Size:" + tempFiles.get(position).size + "kb");
        }
        // The tag holds the row's position at bind time. The click handler below reads it back as
        // an index into the shown list.
        holder.lin_doc.setTag(position);
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_second, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public int getItemCount() {
        return tempFiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        TextView tv_file_name;
        TextView tv_file_size;
        LinearLayout lin_doc;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            tv_file_name = itemView.findViewById(R.id.tv_file_name);
            tv_file_size = itemView.findViewById(R.id.tv_file_size);
            lin_doc = itemView.findViewById(R.id.lin_doc);

            lin_doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the Integer tag set in onBindViewHolder and passes the matching shown
                    // entry to the callback.
                    onItemClick.onListClick(tempFiles.get((Integer) v.getTag()));
                }
            });
        }
    }

    /**
     * The query and each name are lowercased, so matching ignores case: "PDF" finds "Report.pdf".
     * An empty query brings back the full list. The shown list is cleared first so entries do not
     * pile up across calls.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        tempFiles.clear();
        if (charText.length() == 0) {
            tempFiles.addAll(docFiles);
        } else {
            for (int i = 0; i < docFiles.size(); i++) {
                if (docFiles.get(i).name.toLowerCase().contains(charText)) {
                    tempFiles.add(docFiles.get(i));
                }
            }
        }
        // Refreshes the whole list, because one filter call can add and drop many rows at once.
        notifyDataSetChanged();
    }
}
