/*
 * Import, portal import and export each have their own sub-interface with a completion method, and
 * all of them share didFailed from the parent, so every implementer must handle failure.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces;

public interface RepresentListener {

    public interface RepresentImportListener extends RepresentListener {
        void didFinishImport(int resultCode, String fileName, String text);
    }

    public interface RepresentMynaportalImportListener extends RepresentListener {
        void didFinishImport(int resultCode, String data);
    }

    public interface RepresentExportListener extends RepresentListener {
        void didFinishExport(int resultCode, String message);
    }

    void didFailed(int resultCode, String message);
}
