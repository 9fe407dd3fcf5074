/*
 * The only category; filesForDevice passes it to listFiles.
 */
package state;

/**
 * Which of the app's stored files a listing returns; DEFAULT is every stored file.
 */
public enum FileCategory {
    DEFAULT
}
