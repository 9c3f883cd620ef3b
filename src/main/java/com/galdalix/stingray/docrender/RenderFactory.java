/*
 * Chooses a DocumentRenderer at run time: the output type's class name, uppercased and prefixed
 * with a fixed package string, is looked up as an application property whose value names the class
 * to load and instantiate. Each call to renderDocument or getInfo loads a new session.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.AppSettings;

import java.awt.Graphics2D;

public class RenderFactory
{

   private static final String IMPL_PACKAGE = "app.stingray.docrenderimpl";

   /**
    * Rendering happens before returning, so the caller receives a renderer that has already
    * written to the sink.
    */
   public static DocumentRenderer renderDocument(OutputSink outputSink, ConversionParams conversionParams)
   {
      final DocumentRenderer docRenderer = RenderFactory.loadRenderer(conversionParams).getRenderer();
      docRenderer.renderTo(outputSink, conversionParams);

      return docRenderer;
   }

   public static ConversionStep getInfo(ConversionParams conversionParams)
   {
      return RenderFactory.loadRenderer(conversionParams).getConversion();
   }

   public static Graphics2D createGraphics(ImagePainter painter, RenderTarget resources)
   { return new RenderGraphics(painter, resources); }

   private RenderFactory() {}

   private static RenderSession loadRenderer(ConversionParams conversionParams)
   {
      RenderSession rendererObject = null;
      ReflectiveOperationException exception = null;

      try
      {
         // The built string is only a property key; the class name comes from the property's
         // value.
         final String classname = IMPL_PACKAGE + "." + conversionParams.getOutputType().getClassName().toUpperCase();
         final Class<? extends RenderSession> renderClass = (Class<? extends RenderSession>)Class.forName(AppSettings.getInstance().getAppProperty(classname));

         rendererObject = renderClass.newInstance();
      }
      catch (IllegalAccessException | InstantiationException | ClassNotFoundException ex)
      {
         exception = ex;
      }

      // Possible for rendererClass to be defined, but not to instantiate.
      if (rendererObject == null)
      {
         throw new DDException(3,
                 conversionParams.getOutputType() + " document output is unsupported in this version.\n" +
                         "You might need to upgrade or contact Examplesoft Technical Support.",
                 "Unsupported document output format",
                 exception);
      }

      return rendererObject;
   }
}
