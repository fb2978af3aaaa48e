package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.viewmapping.MappedPropertyView;

import java.util.List;
import java.util.Map;

/**
 * The asset editor's operations on the properties of a repository asset: their states, the
 * cached edits of collection properties, and the validation and writing of updates.
 */
public interface RepositoryAssetPropertyService {

  /** Creates the state of a property of the asset, or null where the property is not shown. */
  PropertyState createPropertyState(AssetEditorInfo pEditorInfo, DynamicPropertyDescriptor pDesc,
    MappedPropertyView pPropertyView);

  /** Returns the rows of the page of a collection property that starts at the index. */
  List<Map> getCollectionPropertyPage(AssetEditorInfo pEditorInfo, String pPropertyName, int pIndex);

  /** Returns the row of a collection property at the index. */
  Map getCollectionPropertyValue(AssetEditorInfo pEditorInfo, String pPropertyName, int pIndex);

  /** Removes the element at the index of a collection property. */
  CollectionEditorReturnState removeCollectionPropertyValue(AssetEditorInfo pEditorInfo, String pPropertyName,
    int pIndex, int pFirstVisibleIndex, int pNumVisibleRows);

  /** Inserts a value, or an array of values, at the index of a collection property. */
  CollectionEditorReturnState addCollectionPropertyValue(AssetEditorInfo pEditorInfo, String pPropertyName,
    int pIndex, String pMapKey, Object pValue, boolean pIsCreate, int pFirstVisibleIndex, int pNumVisibleRows);

  /** Replaces the element, and its map key, at the index of a collection property. */
  List<Map> updateCollectionPropertyValue(AssetEditorInfo pEditorInfo, String pPropertyName, int pIndex,
    String pMapKey, Object pValue);

  /** Moves the elements of a list property by "from:to" pairs. */
  CollectionEditorReturnState reorderCollectionPropertyValues(AssetEditorInfo pEditorInfo, String pPropertyName,
    String pEncodedIndices, int pFirstVisibleIndex, int pNumVisibleRows);

  /** Clears the values of a collection property. */
  void clearCollectionPropertyValues(AssetEditorInfo pEditorInfo, String pPropertyName);

  /** Inserts values and keys at the index of a collection property, or replaces them all. */
  void updateCollectionProperty(AssetEditorInfo pEditorInfo, String pPropertyName, List pMapKeys, List pValues,
    int pIndex);

  /** Validates an update, adding its errors to the asset service. */
  void validatePropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate);

  /** Writes an update to the asset. */
  void applyPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate);

  /** Returns whether an update changes the property. */
  boolean isModifiedPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate);

  /** Keeps the file of a multipart request for a binary property. */
  void uploadFile(DynamoHttpServletRequest pRequest, AssetEditorInfo pEditorInfo, String pPropertyName);

  /** Creates the service's data for a property, or null where it needs none. */
  Object createAssetPropertyServiceData(DynamicPropertyDescriptor pDesc);

  /** Returns the object that updates are written to. */
  Object getAssetForUpdate(AssetEditorInfo pEditorInfo);
}
