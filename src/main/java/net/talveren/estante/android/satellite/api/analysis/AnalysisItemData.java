package net.talveren.estante.android.satellite.api.analysis;

/** One user action kept for the analysis API (saveAnalysisData sets the fields of its action). */
public class AnalysisItemData {
    public int analysis_action_id;
    public int banner_id;
    public String url_scheme;
    public int content_id;
    public int episode_id;
    public int page;
    public String long_tapped_page;
    public String screen_id;
    public String exec_datetime;
}
