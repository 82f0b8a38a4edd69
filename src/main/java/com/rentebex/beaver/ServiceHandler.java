package com.rentebex.beaver;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the vehicles of the private file "jsondata" that ApiService writes.
 */
public class ServiceHandler {

    /**
     * All vehicles in the file's order; empty when the file is missing or unreadable.
     */
    public ArrayList<TraceData> getAllData(Context context) {
        ArrayList<TraceData> vehicles = new ArrayList<>();
        try (FileInputStream inputStream = context.openFileInput("jsondata")) {
            JSONArray array = new JSONArray(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                vehicles.add(new TraceData(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException | ParseException e) {
            e.printStackTrace();
        }
        return vehicles;
    }

    /**
     * The vehicle at that position of the list, or null when there is none.
     */
    public Device getDataAtPosition(Context context, int position) {
        ArrayList<TraceData> vehicles = getAllData(context);
        return position < vehicles.size() ? vehicles.get(position) : null;
    }
}
