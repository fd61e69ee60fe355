package unnamed;

/**
 * One of the interfaces GameCanvas implements. No code holds a GameCanvas through this type,
 * so it declares nothing.
 */
public interface KeyHandler {
}
