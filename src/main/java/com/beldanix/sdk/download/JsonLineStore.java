/*
 * Keeps an append-only log file in which each line is one JSON object with date, method and
 * content fields, and reads the whole file back as a JSONArray. appendLog and readLogs are
 * synchronized on the instance, so for one store object a read cannot interleave with an append.
 * Two instances pointing at the same file do not coordinate with each other.
 */
package com.beldanix.sdk.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.beldanix.sdk.base.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLineStore {
    private String dir;
    /**
     * The path is rebuilt with new File(dir, fileName) on every call, and the file itself is first
     * created by the first append.
     */
    private String fileName;

    public JsonLineStore(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public synchronized void appendLog(String method, String content) {
        // Null content is turned into an empty string, because org.json's put with a null value
        // removes the key and the record would lose its content field.
        LogRecord record = new LogRecord(method, TimeUtil.getCurrentTime(), content == null ? "" : content);
        File file = new File(dir, fileName);

        if (!file.exists()) {
            File parentDir = file.getParentFile();
            // Parent folders are only created when the log file is missing. If they cannot be
            // made, the FileWriter below throws and the record is only printed as a stack trace.
            parentDir.mkdirs();
        }

        FileWriter writer = null;
        try {
            // Passing true opens the file in append mode. The trailing newline keeps one record
            // per line, which readLogs relies on when it parses line by line.
            writer = new FileWriter(file, true);
            writer.write(record.toJson() + "\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class LogRecord {
        private String method;
        private String date;
        private String content;

        public LogRecord(String method, String date, String content) {
            this.method = method;
            this.date = date;
            this.content = content;
        }

        /**
         * Keys are non-null literals and the values are strings, so put should not throw here; the
         * catch only handles the checked exception.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("date", date);
                json.put("method", method);
                json.put("content", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    public synchronized JSONArray readLogs() {
        File file = new File(dir, fileName);
        JSONArray logs;

        // A missing file yields an empty array rather than null, so callers can iterate over the
        // result without a null check.
        if (!file.exists()) {
            logs = new JSONArray();
        } else {
            FileReader in = null;
            BufferedReader reader = null;

            try {
                in = new FileReader(file);
                reader = new BufferedReader(in);

                List<JSONObject> list = new ArrayList<JSONObject>();
                String line;

                while ((line = reader.readLine()) != null) {
                    // Every line must be a whole JSON object. A blank or corrupt line throws
                    // JSONException, and the catch below then drops all records read so far and
                    // returns an empty array.
                    JSONObject log = new JSONObject(line);
                    list.add(log);
                }
                logs = new JSONArray(list);
            } catch (IOException e) {
                e.printStackTrace();
                logs = new JSONArray();
            } catch (JSONException e) {
                e.printStackTrace();
                logs = new JSONArray();
            } finally {
                if (reader != null) {
                    try {
                        // Closing the BufferedReader also closes the wrapped FileReader, so the
                        // second close on in below does nothing further.
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return logs;
    }
}
