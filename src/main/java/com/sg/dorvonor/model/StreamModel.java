/*
 * Builds a stream or match record from a JSON object and carries it between Android components as
 * a Parcelable. The JSON constructor fills the declared String fields by matching each JSON key to
 * a field's name through reflection. It then rewrites the three time fields from the server's
 * format into a display format. writeToParcel and the private Parcel constructor write and read
 * the fields in one fixed order, and CREATOR uses that order to rebuild instances, so parcelled
 * times are already in display form.
 */
package com.sg.dorvonor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamModel implements Parcelable {

    /**
     * Each field stays null unless the JSON holds a key with exactly the same name, so renaming a
     * field changes which JSON key fills it.
     */
    public String id                ;
    public String name1             ;
    public String name2             ;
    public String full_name1        ;
    public String full_name2        ;
    public String featured          ;
    public String stream_url        ;
    public String stream_type       ;
    public String content_type      ;
    public String price1            ;
    public String event_time        ;

    public String graphics_folder1  ;
    public String graphics_folder2  ;

    public String team1_score;
    public String team2_score;
    public String match_title;

    public String group_title;
    public String infoid;
    public String infotype;
    public String infofolder;
    public String infotitle;
    public String inforshort;
    public String infoduration;
    public String infowinner;

    public String start_time        ;
    public String end_time        ;


    public StreamModel(JSONObject jsonObject) throws JSONException, IllegalAccessException {

        Class<? extends StreamModel> cls = this.getClass();
        Field[] fieldlist = cls.getDeclaredFields();
        for (int i = 0; i < fieldlist.length; i++) {
            Field fld = fieldlist[i];
            if (fld.getDeclaringClass().equals(cls)) {
                // A field whose key is missing, or whose value can't be set, throws inside this
                // per-field try and is only printed, leaving that field null, so one bad key never
                // stops the other fields from loading.
                try {
                    final String val = jsonObject.getString(fld.getName());
                    fld.set(this, val);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        DateFormat dfServer =  getServerDateFormat();
        DateFormat dfFrom =  getFromDateFormat();


        // A time that fails to parse keeps its raw server text, so afterwards this field may hold
        // either format; a server time part of 14:05:00 comes out as 02:05 PM in the display form.
        if(event_time != null)
        {
            try {


                Date dt = dfServer.parse(event_time);

                event_time = dfFrom.format(dt);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Same conversion as event_time; null here means the JSON had no usable start_time key.
        if(start_time != null)
        {
            try {


                Date dt = dfServer.parse(start_time);

                start_time = dfFrom.format(dt);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Same conversion as event_time, applied last to end_time.
        if(end_time != null)
        {
            try {


                Date dt = dfServer.parse(end_time);

                end_time = dfFrom.format(dt);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Each call returns a new formatter, since a SimpleDateFormat keeps mutable state while
     * parsing; Locale.ENGLISH keeps month names and AM/PM fixed whatever the device language is.
     */
    static public DateFormat getServerDateFormat(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
    static public DateFormat getFromDateFormat(){
        // Twelve-hour display form with the day, abbreviated month, year and AM/PM marker; the
        // server value's seconds are dropped.
        return new SimpleDateFormat("dd MMM, yyyy hh:mm aa", Locale.ENGLISH);
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // This order must match the Parcel constructor read for read, and it differs from
        // declaration order because the graphics folders come before featured; add any new field
        // at the same position in both. writeString accepts null, and readString gives null back.
        parcel.writeString(id)              ;
        parcel.writeString(name1)           ;
        parcel.writeString(name2)           ;
        parcel.writeString(full_name1 )     ;
        parcel.writeString(full_name2 )     ;

        parcel.writeString(graphics_folder1)     ;
        parcel.writeString(graphics_folder2)     ;


        parcel.writeString(featured       ) ;
        parcel.writeString(stream_url     ) ;
        parcel.writeString(stream_type    ) ;
        parcel.writeString(content_type   ) ;
        parcel.writeString(price1         ) ;
        parcel.writeString(event_time     ) ;

        parcel.writeString(start_time     ) ;
        parcel.writeString(end_time     ) ;

        parcel.writeString(infoid)          ;
        parcel.writeString(infotype)        ;
        parcel.writeString(infofolder)      ;
        parcel.writeString(infotitle)       ;
        parcel.writeString(inforshort)      ;
        parcel.writeString(infoduration)    ;
        parcel.writeString(infowinner)      ;

        parcel.writeString(team1_score);
        parcel.writeString(team2_score);
        parcel.writeString(match_title);

        parcel.writeString(group_title);

    }
    /**
     * Reads the strings back in exact write order; the time fields arrive already in display form
     * and are not converted again.
     */
    private StreamModel(Parcel in) {
        id= in.readString();
        name1= in.readString();
        name2= in.readString();
        full_name1= in.readString();
        full_name2= in.readString();

        graphics_folder1= in.readString();
        graphics_folder2= in.readString();

        featured= in.readString();
        stream_url= in.readString();
        stream_type= in.readString();
        content_type= in.readString();
        price1= in.readString();
        event_time= in.readString();

        start_time        = in.readString()         ;
        end_time        = in.readString()         ;

        infoid        = in.readString()         ;
        infotype      = in.readString()         ;
        infofolder    = in.readString()         ;
        infotitle     = in.readString()         ;
        inforshort    = in.readString()         ;
        infoduration  = in.readString()         ;
        infowinner    = in.readString()         ;

        team1_score    = in.readString()         ;
        team2_score    = in.readString()         ;
        match_title    = in.readString()         ;

        group_title    = in.readString()         ;

    }

    /**
     * Required by Parcelable; newArray only allocates the array, leaving every slot null.
     */
    public static final Parcelable.Creator<StreamModel> CREATOR = new Parcelable.Creator<StreamModel>() {
        public StreamModel createFromParcel(Parcel in) {
            return new StreamModel(in);
        }

        public StreamModel[] newArray(int size) {
            return new StreamModel[size];
        }
    };
}
