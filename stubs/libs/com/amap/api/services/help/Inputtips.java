package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's place search (its service can't be had here): it filters the places of
 * places.tsv (name, district, city, latitude, longitude) by keyword and, with the city limit, by
 * city, and answers on the main thread with code 1000.
 */
public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored.
     */
    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Reads and filters the file on the calling thread and only posts the answer, whereas AMap's
     * search queries its service in the background.
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        int code = 1000;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Inputtips.class.getResourceAsStream("places.tsv"), Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.split("\t");
                if (cols.length < 5 || !cols[0].contains(query.getKeyword())
                        || (query.getCityLimit() && !cols[2].equals(query.getCity()))) {
                    continue;
                }
                tips.add(new Tip(cols[0], cols[1], new LatLonPoint(Double.parseDouble(cols[3]), Double.parseDouble(cols[4]))));
            }
        } catch (Exception e) {
            code = 1900;
        }
        final int resultCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, resultCode);
                }
            }
        });
    }
}
