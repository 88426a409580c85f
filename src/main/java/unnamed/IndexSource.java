package unnamed;

/**
 * A map file as the sorted key index a BinarySearcher bisects.
 */
public interface IndexSource extends FileLoader {
}
