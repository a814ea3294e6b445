/*
 * Lets a hosting activity observe shares and store launches of catalog apps.
 */
package app.store;

public interface AppActionListener
{
    void onShare(AppItem item);
    void onStoreLaunch(AppItem item, boolean viaCloseButton);
}
