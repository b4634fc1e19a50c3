package net.talveren.estante.android.satellite.main;

/** A link of the home screen: its title and the URL scheme a tap opens. */
public class LinksData {
    public String title;
    public String url_scheme;
}
