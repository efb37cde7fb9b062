/*
 * Base for services that persist one entity type. save loads the stored versions of the incoming
 * entities by id, passes each entity through validate and prepareForSave, which subclasses may
 * override, and inserts or updates it within one transaction. Listeners registered with
 * addListener receive all before and after pairs from one call together, before the commit.
 */
package org.yb.perf_advisor.services.db;

import com.typesafe.config.Config;

import io.ebean.DB;
import io.ebean.Database;
import io.ebean.Transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Saves entities of one type and tells the registered listeners what changed.
 *
 * @param <T> entity type
 * @param <K> id type
 */
public abstract class PerfAdvisorServiceBase<T, K> {
  /**
   * Names the registered Ebean database that the Config constructor uses.
   */
  public static final String EBEAN_SERVER_SETTING = "perf_advisor.db.ebean_server";

  protected final Database ebeanServer;
  protected final BeanValidator beanValidator;
  /**
   * CopyOnWriteArrayList lets listeners be added while another thread is iterating them during a
   * save.
   */
  protected final List<ModelChangeListener<T>> changeListeners = new CopyOnWriteArrayList<>();

  public PerfAdvisorServiceBase(Database ebeanServer, BeanValidator beanValidator) {
    this.ebeanServer = ebeanServer;
    this.beanValidator = beanValidator;
  }

  public PerfAdvisorServiceBase(Config config, BeanValidator beanValidator) {
    this(DB.byName(config.getString(EBEAN_SERVER_SETTING)), beanValidator);
  }

  public abstract String entityType();

  public abstract List<T> listByIds(Collection<K> ids);

  public void addListener(ModelChangeListener<T> listener) {
    changeListeners.add(listener);
  }

  /**
   * Validates and prepares each entity against its stored version, inserts the new ones and
   * updates the others in one transaction, then tells the listeners.
   */
  @SuppressWarnings("unchecked")
  public List<T> save(List<T> entities) {
    List<K> ids = entities.stream()
        .map(entity -> (K) ebeanServer.beanId(entity))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    // listByIds is skipped when no entity has an id; the stored map then lets each entity find its
    // previous version by id.
    Map<Object, T> stored = (ids.isEmpty() ? List.<T>of() : listByIds(ids)).stream()
        .collect(Collectors.toMap(ebeanServer::beanId, Function.identity()));
    List<ModelChangeListener.ModelChangeEvent<T>> changes = new ArrayList<>();
    List<T> saved = new ArrayList<>();
    try (Transaction transaction = ebeanServer.beginTransaction()) {
      for (T entity : entities) {
        Object id = ebeanServer.beanId(entity);
        T before = id == null ? null : stored.get(id);
        validate(entity, before);
        T after = prepareForSave(entity, before);
        // An id with no stored row is inserted, the same as a null id.
        if (before == null) {
          ebeanServer.insert(after, transaction);
        } else {
          ebeanServer.update(after, transaction);
        }
        saved.add(after);
        changes.add(new ModelChangeListener.ModelChangeEvent<>(before, after));
      }
      // Listeners run inside the transaction before commit, so if a listener or a validate call
      // partway through the list throws, the commit is never reached and closing the transaction
      // rolls it back.
      changeListeners.forEach(listener -> listener.notify(changes));
      transaction.commit();
    }
    return saved;
  }

  protected void validate(T entity, T before) {
    beanValidator.validate(entity);
  }

  /**
   * Subclasses may return a different object; that object, not the argument, is written, returned
   * and reported to listeners.
   */
  protected T prepareForSave(T entity, T before) {
    return entity;
  }
}
