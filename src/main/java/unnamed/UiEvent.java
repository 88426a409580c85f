package unnamed;

/**
 * An input event handed to a cell of the page layout engine (CellBase.handle).
 */
public final class UiEvent {
}
