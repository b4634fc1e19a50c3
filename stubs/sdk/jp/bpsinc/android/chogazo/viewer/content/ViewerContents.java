// Stand-in for the chogazo viewer SDK: what the viewer is asked to open (file path and reader class).
package jp.bpsinc.android.chogazo.viewer.content;

import java.io.Serializable;

public class ViewerContents implements Serializable {

    private String mPath;

    private String mReaderClassName;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getReaderClassName() {
        return mReaderClassName;
    }

    public void setReaderClassName(String name) {
        mReaderClassName = name;
    }

    /** The stand-in viewer needs no book class and no reader options. */
    public void setBookClassName(String name) {
    }

    public void setReaderOption(Serializable option) {
    }
}
