// Stand-in for atg.service.asset.AssetUtils, the platform's asset URI helpers; not the real one.
package atg.service.asset;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

/**
 * Makes asset URIs of repository items ("atgasset:" + repository path + "/" + type + "/" + id)
 * and resolves them back through the Nucleus.
 */
public class AssetUtils {

  private static final String SCHEME = "atgasset:";

  /**
   * Returns the URI of a repository item.
   */
  public static String createAssetURI(Object pAsset) throws AssetResolverException {
    if (!(pAsset instanceof RepositoryItem))
      throw new AssetResolverException("not a repository item: " + pAsset);
    RepositoryItem item = (RepositoryItem)pAsset;
    if (!(item.getRepository() instanceof GenericService))
      throw new AssetResolverException("repository without a path: " + item.getRepositoryId());
    try {
      return SCHEME + ((GenericService)item.getRepository()).getAbsoluteName() + "/" +
        item.getItemDescriptor().getItemDescriptorName() + "/" + item.getRepositoryId();
    } catch (RepositoryException e) {
      throw new AssetResolverException(e.getMessage());
    }
  }

  /**
   * Returns the resolver of asset URIs.
   */
  public static AssetResolver getAssetResolver() {
    return AssetUtils::resolve;
  }

  private static AssetWrapper resolve(String pURI) throws AssetResolverException {
    int typeEnd = (pURI == null) ? -1 : pURI.lastIndexOf('/');
    int pathEnd = (typeEnd <= 0) ? -1 : pURI.lastIndexOf('/', typeEnd - 1);
    if (pathEnd < 0 || !pURI.startsWith(SCHEME))
      throw new AssetResolverException("malformed asset URI: " + pURI);
    Object repository = Nucleus.getGlobalNucleus().resolveName(pURI.substring(SCHEME.length(), pathEnd));
    if (!(repository instanceof Repository))
      throw new AssetResolverException("no repository for " + pURI);
    try {
      RepositoryItem item = ((Repository)repository).getItem(pURI.substring(typeEnd + 1),
        pURI.substring(pathEnd + 1, typeEnd));
      if (item == null)
        throw new AssetResolverException("no item for " + pURI);
      return new AssetWrapper(item);
    } catch (RepositoryException e) {
      throw new AssetResolverException(e.getMessage());
    }
  }

  /**
   * Returns the display name of an item type.
   */
  public static String getRepositoryItemDescriptorDisplayName(RepositoryItemDescriptor pItemDescriptor) {
    return pItemDescriptor.getItemDescriptorDisplayName();
  }
}
