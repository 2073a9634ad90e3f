package com.pelnoria.beatrunner;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMusic {
    /**
     * One song as one JSON object whose keys are Song's field names; a null field is left out.
     */
    public static String SongToJson(Song song) {
        JSONObject json = new JSONObject();
        try {
            json.put("Name", song.Name);
            json.put("Singer", song.Singer);
            json.put("Path", song.Path);
            json.put("Length", song.Length);
            json.put("Size", song.Size);
        } catch (JSONException e) {
            // put only throws for a non-finite number, and Song holds none
        }
        return json.toString();
    }
}
