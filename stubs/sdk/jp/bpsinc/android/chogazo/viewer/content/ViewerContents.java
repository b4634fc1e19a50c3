// Stand-in for the chogazo viewer SDK: what the viewer is asked to open (file path, reader and book classes).
package jp.bpsinc.android.chogazo.viewer.content;

import java.io.Serializable;

public class ViewerContents implements Serializable {

    private String mPath;

    private String mReaderClassName;

    private String mBookClassName;

    private Serializable mReaderOption;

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

    public void setBookClassName(String name) {
        mBookClassName = name;
    }

    public void setReaderOption(Serializable option) {
        mReaderOption = option;
    }
}
