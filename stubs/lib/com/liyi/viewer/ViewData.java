// Stand-in for liyi ImageViewer's ViewData (source-only library, not served): the place of a picture's source view,
// which the viewer's enter and exit animations start from; this viewer plays none, so it holds nothing.
package com.liyi.viewer;

public class ViewData {
}
