// Stand-in for the Usercentrics consent SDK's setup error (no registry serves the SDK); the game
// code reaches it under this name.
package unnamed;

public class SetupError extends Exception {
    public SetupError(String message) {
        super(message);
    }
}
