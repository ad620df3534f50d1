package repository;

/**
 * Hands out one app-wide repository, created when it is first asked for.
 */
public interface RepositoryProvider<T> {
    T getRepository();
}
