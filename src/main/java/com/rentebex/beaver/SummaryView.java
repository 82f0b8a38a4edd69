/*
 * Lists a summary for the range picked in BaseDateSelectView's form. getApiUrl and handleResponse
 * are the two hooks it fills in. handleResponse turns each element of the JSON array answer into a
 * SummaryData and swaps the new list into the adapter.
 */
package com.rentebex.beaver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The picked vehicle's summary over a date and time range: the date form of BaseDateSelectView,
 * sent to the summary endpoint, with the answer listed through SummaryListAdapter.
 */
public class SummaryView extends BaseDateSelectView {

    private ArrayList<SummaryData> summaryData = new ArrayList<>();
    private SummaryListAdapter summaryListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the view, so the shared form setup and the list adapter are
        // attached only after it returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setCommonButtonsAndActions(rootView);
        summaryListAdapter = new SummaryListAdapter(getActivity(), summaryData);
        ((ListView) rootView.findViewById(R.id.summaryListView)).setAdapter(summaryListAdapter);
        return rootView;
    }

    @Override
    public void handleResponse(JSONArray jsonResponse) {
        // The answer is parsed into a fresh list, and a bad element ends the loop early. With
        // three elements and the second malformed, only the first is shown.
        ArrayList<SummaryData> summaries = new ArrayList<>();
        try {
            for (int i = 0; i < jsonResponse.length(); i++) {
                summaries.add(new SummaryData(jsonResponse.getJSONObject(i)));
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // The field and the adapter are given the same new list, so the old list is no longer
        // referenced.
        summaryData = summaries;
        summaryListAdapter.changeData(summaryData);
    }

    @Override
    public String getApiUrl() {
        return CommonUtilities.API_SUMMARY_GET_BY_DATE;
    }
}
