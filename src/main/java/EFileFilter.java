import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* File chooser filter that shows directories and the files with one extension.
*/

public class EFileFilter extends FileFilter {

    String ext;

    // ext is given without the dot, e.g. "cdf"
    public EFileFilter(String ext) {
        this.ext = ext;
    }

    public boolean accept(File f) {
        // Matching ignores case, so "DATA.CDF" passes for "cdf"; directories always pass so the
        // user can browse into them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + ext.toLowerCase());
    }

    public String getDescription() {
        return "*." + ext;
    }
}
