/*
 * Gives each test a new example catalog with product p1 open in the editor, plus helpers that read
 * property state, the per-property collection cache, the stored item values and the recorded error
 * texts. Tests usually read state first so that a collection has cached values, change the cache
 * through the service, and then validate or apply.
 */
package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.repository.RepositoryItem;

import example.AssetEditorExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;

/**
 * Opens product p1 of the example's catalog in the editor, through the service as the example
 * joins it.
 */
public abstract class ServiceTestBase {

  protected AssetEditorExample mExample;
  protected RepositoryAssetPropertyService mService;
  protected AssetEditorInfo mInfo;

  @Before
  public void setUp() throws Exception {
    mExample = new AssetEditorExample();
    mService = mExample.mService;
    mInfo = mExample.open("p1", "product");
  }

  protected PropertyState state(String pPropertyName) throws Exception {
    return mExample.state(mInfo, pPropertyName);
  }

  /**
   * The service's data for one property in the editor info, cast to the collection cache whose
   * parallel propertyValue and mapKeys lists tests inspect.
   */
  protected CollectionPropertyServiceInfo cached(String pPropertyName) {
    return (CollectionPropertyServiceInfo)mInfo.getAssetPropertyServiceData().get(pPropertyName);
  }

  protected List<String> errors() {
    List<String> errors = new ArrayList<String>();
    mInfo.getAssetService().getErrors().forEach(pError -> errors.add(pError.text()));
    return errors;
  }

  protected RepositoryItem item(String pId) throws Exception {
    return mExample.mRepository.getItem(pId, "product");
  }

  /**
   * Reads the wrapped item directly, so it shows what an apply stored and not the cached
   * collection values.
   */
  protected Object value(String pPropertyName) {
    return ((RepositoryItem)mInfo.getAssetWrapper().getAsset()).getPropertyValue(pPropertyName);
  }

  protected String uri(String pId) throws Exception {
    return mExample.uri(pId, "product");
  }

  protected static List<Object> column(List<Map> pRows, String pColumn) {
    List<Object> values = new ArrayList<Object>();
    pRows.forEach(pRow -> values.add(pRow.get(pColumn)));
    return values;
  }

  /**
   * Clears earlier errors first, so the returned list holds only this validation's messages; apply
   * does not clear them.
   */
  protected List<String> validate(String pPropertyName, Object pValue) {
    mInfo.getAssetService().getErrors().clear();
    mService.validatePropertyUpdate(mInfo, AssetEditorExample.update(pPropertyName, pValue));
    return errors();
  }

  /**
   * Applies even when validation recorded errors, so a failing update can leave messages from both
   * steps.
   */
  protected void apply(PropertyUpdate pUpdate) {
    mService.validatePropertyUpdate(mInfo, pUpdate);
    mService.applyPropertyUpdate(mInfo, pUpdate);
  }

  protected static PropertyUpdate update(String pPropertyName, Object pValue, boolean pAppend, boolean pPrepend) {
    PropertyUpdate update = AssetEditorExample.update(pPropertyName, pValue);
    update.setAppend(pAppend);
    update.setPrepend(pPrepend);
    return update;
  }

  /** Replaces the cached values (and keys) of a collection and applies them. */
  protected void applyCollection(String pPropertyName, List pKeys, List pValues, boolean pAppend, boolean pPrepend)
    throws Exception {
    state(pPropertyName);
    // Index -1 replaces every cached value and key; the following apply has a null value, so the
    // cached collection becomes the change.
    mService.updateCollectionProperty(mInfo, pPropertyName, pKeys, pValues, -1);
    apply(update(pPropertyName, null, pAppend, pPrepend));
  }
}
