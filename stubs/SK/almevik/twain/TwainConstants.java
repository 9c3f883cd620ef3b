// Stand-in for the scanner library's TWAIN constants (the real library can't be had); the project
// uses none of them.
package SK.almevik.twain;

public interface TwainConstants {
}
