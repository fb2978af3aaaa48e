// Stand-in for atg.web.service.IconRegistry, the platform's icon registry; not the real one.
package atg.web.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon URLs that the host configures per repository, item type and kind of icon.
 */
public class IconRegistry {

  private final Map<String, String> mIcons = new HashMap<String, String>();

  /**
   * Configures the icon of an item type.
   */
  public void setIcon(String pRepositoryPath, String pItemType, String pKind, String pRelativeUrl) {
    mIcons.put(pRepositoryPath + ":" + pItemType + ":" + pKind, pRelativeUrl);
  }

  /**
   * Returns the icon of an item type; its URL is null where none is configured.
   */
  public IconUrl getIconUrl(String pRepositoryPath, String pItemType, String pKind) {
    return new IconUrl(mIcons.get(pRepositoryPath + ":" + pItemType + ":" + pKind));
  }

  /**
   * The URL of one icon.
   */
  public static class IconUrl {

    private final String mRelativeUrl;

    IconUrl(String pRelativeUrl) {
      mRelativeUrl = pRelativeUrl;
    }

    /** Returns the icon's URL relative to the web application. */
    public String getRelativeUrl() {
      return mRelativeUrl;
    }
  }
}
