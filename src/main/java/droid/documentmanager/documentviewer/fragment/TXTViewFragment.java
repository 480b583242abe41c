/*
 * Reads the file at the "path" argument line by line into the text view and shows the "name"
 * argument as the toolbar title, both while the view is created. A read error is logged, and the
 * view then shows whatever text was read before the error.
 */
package droid.documentmanager.documentviewer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import droid.documentmanager.documentviewer.DocMainActivity;
import droid.documentmanager.documentviewer.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Shows the whole text of the file at the "path" argument, titled with "name".
 */
public class TXTViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_txt_view, container, false);
        ((DocMainActivity) getActivity()).setAppbarTitle(getArguments().getString("name"));
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(getArguments().getString("path")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back. "a\r\nb" becomes
                // "a\nb\n", and a last line that has no newline gains one.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // The error does not stop the view from being built, and the text so far is still
            // shown.
            Log.e("Tag==", "txt read failed", e);
        }
        ((TextView) view.findViewById(R.id.tv_txt)).setText(text);
        return view;
    }
}
