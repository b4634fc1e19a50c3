package net.talveren.estante.android.satellite.api.notice;

/** One news item of the notices API. */
public class NoticeData {
    public String title;
    public String url;
    public String date;
}
