package net.talveren.estante.android.satellite.api.notice;

/** One news item of the notices API. */
public class NoticeData {
    public int notice_id;
    public String title;
    public String url;
    public String date;
}
