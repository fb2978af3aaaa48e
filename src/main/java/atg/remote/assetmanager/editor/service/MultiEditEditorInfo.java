package atg.remote.assetmanager.editor.service;

/**
 * The editor's state when several assets are edited at once.
 */
public class MultiEditEditorInfo extends AssetEditorInfo {
}
