/*
 * Dagger binding that creates SessionFragment instances and fills their injected fields. The
 * Linker calls attach first to resolve the facade binding and the ListFragment members binding.
 * getDependencies then reports both to the graph, and get or injectMembers use them. Calling get
 * or injectMembers before attach would dereference null bindings.
 */
package com.alibaba.wukong.demo.imkit.session.controller;

import com.alibaba.wukong.demo.imkit.base.ListFragment;
import com.alibaba.wukong.demo.imkit.business.SessionServiceFacade;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SessionFragment$$InjectAdapter extends Binding<SessionFragment> implements Provider<SessionFragment>, MembersInjector<SessionFragment> {
  private Binding<SessionServiceFacade> mService;
  private Binding<ListFragment> supertype;

  public SessionFragment$$InjectAdapter() {
    // Both keys are built from the fully qualified class name: the plain key serves requests for a
    // SessionFragment, and the "members/" key serves requests that only inject fields into an
    // existing one.
    super("com.alibaba.wukong.demo.imkit.session.controller.SessionFragment", "members/com.alibaba.wukong.demo.imkit.session.controller.SessionFragment", false, SessionFragment.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mService = (Binding<SessionServiceFacade>) linker.requestBinding("com.alibaba.wukong.demo.imkit.business.SessionServiceFacade", SessionFragment.class, getClass().getClassLoader());
    // Asks for the members binding of ListFragment, not a provider, so the superclass's injected
    // fields are filled on this same object instead of on a new one.
    supertype = (Binding<ListFragment>) linker.requestBinding("members/com.alibaba.wukong.demo.imkit.base.ListFragment", SessionFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported only as members dependencies, since the constructor used by get
    // takes no arguments.
    injectMembersBindings.add(mService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satsifying the contract for
   * <code>{@link javax.inject.Provider#get Provider.get()}</code>.
   */
  @Override
  public SessionFragment get() {
    // The instance comes from the no-argument constructor; the fields are filled only afterwards.
    SessionFragment result = new SessionFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for <code>{@link dagger.MembersInjector#injectMembers MembersInjector.injectMembers()}</code>.
   */
  @Override
  public void injectMembers(SessionFragment object) {
    // The facade is assigned before the superclass's fields are injected.
    object.mService = mService.get();
    supertype.injectMembers(object);
  }

}
