/*
 * Exports tracked locations from the database as a GPX 1.0 track file on external storage. The
 * constructor builds a DataBaseHelper from the given context. writeToSDFile creates a geolocator
 * directory under the external storage root and passes the target file to writeGPXPath.
 * writeGPXPath picks a query by the isShapes flag, parses each stored WKT point and writes one
 * trkpt per record inside a single trk and trkseg. checkExternalStorageFile reports whether
 * storage is mounted writable; writeToSDFile does not call it.
 */
package com.zendenia.geolocatetracking.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zendenia.geolocatetracking.DataBaseHelper;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class GenerateGPX {

    private static final String TAG = "GenerateGPX";

    Context context;
    DataBaseHelper dbHelper;

    public GenerateGPX(Context context) {
        this.context = context;
        this.dbHelper = new DataBaseHelper(this.context);
    }

    /**
     * Returns true only for MEDIA_MOUNTED; read-only and every other state give false.
     */
    public Boolean checkExternalStorageFile() {
        String state = Environment.getExternalStorageState();
        Boolean isLogging;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e(TAG,"Can read and write");
            isLogging = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.e(TAG,"Can read");
            isLogging = false;
        } else {
            Log.e(TAG,"Can't read and write");
            isLogging = false;
        }
        return isLogging;
    }

    public void writeToSDFile(String fileName, boolean isShapes, String refDate){
        File root = Environment.getExternalStorageDirectory();
        File dir = new File (root.getAbsolutePath() + "/geolocator");
        Log.e(TAG," ######### Root File Path :" + root.getAbsolutePath());
        // Creates the directory and any missing parents; an existing directory is left as is.
        dir.mkdirs();
        try {
            writeGPXPath(new File(dir, fileName + ".gpx"), isShapes, refDate);
        } catch (ParseException e1) {
            // A malformed WKT point is raised before the FileWriter opens, so in that case no file
            // is written and only a long toast reports it.
            Toast.makeText(this.context, "Error : "+ e1.getMessage().toString(), Toast.LENGTH_LONG).show();
            e1.printStackTrace();
        }
    }

    private void writeGPXPath(File file, Boolean isShapes, String refDate ) throws ParseException {
        HashMap<String,List<String>> trackedValues;
        // refDate is used only in the shape query; otherwise all tracked details are read.
        if(isShapes) {
            trackedValues = this.dbHelper.getLocalTrackedPointsForshape(refDate);
        } else {
            trackedValues = this.dbHelper.getLocalTrackedDetails();
        }
        Coordinate coordinate;
        WKTReader wktReader = new WKTReader();

        String header = "<?xml version=\"1.0\"?>\n" +
                "<gpx version=\"1.0\" \n" +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
                "xmlns=\"http://www.topografix.com/GPX/1/0\" \n" +
                "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\n" +
                "<trk>\n";

        String segHeader = "<trkseg>\n";

        String segments = "";
        List<String> timeStamp = trackedValues.get("TimeStamp");
        List<String> points = trackedValues.get("Points");
        // The two lists are matched by index and the loop runs over the size of timeStamp, so
        // points needs at least as many entries.
        for (int i = 0; i < timeStamp.size(); i++) {
            // The point's x goes out as lon and y as lat, so POINT (77.5 12.9) becomes lat="12.9"
            // lon="77.5".
            coordinate =wktReader.read(points.get(i)).getCoordinate();

            segments += "<trkpt lat=\"" +
                    coordinate.y + "\" " +
                    "lon=\"" + coordinate.x + "\">" +
                    "<time>" + timeStamp.get(i) + "</time>" +
                    "</trkpt>\n";
        }
        String segFooter = "</trkseg>\n";
        String trkFooter = "</trk>\n";
        String gpxFooter = "</gpx>";

        // Passing false overwrites any existing file, and an IOException is only logged.
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.append(header);
            writer.append(segHeader);
            writer.append(segments);
            writer.append(segFooter);
            writer.append(trkFooter);
            writer.append(gpxFooter);
            writer.flush();
            Log.e(TAG, "Saved GPX");
        }catch(IOException e){
            Log.e(TAG, "Error Writting Path",e);
        }
    }


}
