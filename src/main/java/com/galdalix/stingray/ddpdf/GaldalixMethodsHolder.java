package com.galdalix.stingray.ddpdf;

/**
 * Holds the PageRenderService in use. StingrayGaldalixMethods registers itself when it is built;
 * the first getInstance builds one when none is registered.
 */
public final class GaldalixMethodsHolder {
  private static PageRenderService instance;

  public static synchronized PageRenderService getInstance() {
    if (instance == null) {
      new StingrayGaldalixMethods();
    }
    return instance;
  }

  public static synchronized void setInstance(PageRenderService service) {
    instance = service;
  }

  private GaldalixMethodsHolder() {
  }
}
