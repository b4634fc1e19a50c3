package net.talveren.estante.android.satellite.api.point;

import java.io.Serializable;

/** The login bonus: whether this call gave a stamp, this week's stamps and the suggested episode. */
public class LoginPointData implements Serializable {
    public boolean given;
    public String[] stamps;
    public int episode_id;
    public int action;
}
