/*
 * Collects the result of one page-suite update, its nodes and each node's resources, and renders
 * them as a text block that Logger.logResult writes to the update log. Callers create it with the
 * suite, frequency and state, then call addNode for a node before any addResource for that node.
 * toString writes a header line, then one line per node followed by that node's resources grouped
 * under directory lines.
 */
package cn.uc.gamesdk.log;

import cn.uc.gamesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 记录页面信息的更新
 *
 */
public class PageUpdateLog {
   public static final String SUCCESS = "success";
   public static final String FAIL = "fail";

   /**
    * The lines nest by leading dashes: node lines have two, directory lines three and resource
    * lines four; each line ends with a single newline.
    */
   private final static String UPDATE_LINE_FORMAT = "%s`UPDATE`PageSuite:%s`update_freq:%d`state:%s\n";
   private final static String NODE_LINE_FORMAT = "--Node:%s`Version`%s`DownloadFile:%s`state:%s\n";
   private final static String DIRECTORY_LINE_FORMAT = "---Directory:%s\n";
   private final static String RESOURCE_LINE_FORMAT = "----Res:%s`Type:%s`Path:%s\n";

   // root suite key
   private String pageSuite;
   /**
    * Written with %d into the update_freq field of the header.
    */
   private int freq;
   // 本次更新的结果状态，失败或者成功
   private String state;

   // 节点及其资源列表
   private HashMap<NodeKey, List<FileEntry>> nodes;

   public PageUpdateLog(String pageSuite, int freq, String state) {
      super();
      this.pageSuite = pageSuite;
      this.freq = freq;
      this.state = state;
      this.nodes = new HashMap<NodeKey, List<FileEntry>>();
   }

   public void addNode(String node, String version, String downloadFile, String state) {
      NodeKey n = new NodeKey();
      n.setNode(node);
      n.setVersion(version);
      n.setDownloadFile(downloadFile);
      n.setState(state);

      List<FileEntry> fileList = null;
      // NodeKey does not override equals or hashCode, so nodes are found by name through findNode.
      // A second addNode for the same name swaps in the new key and keeps the resources already
      // added.
      NodeKey lNode = findNode(node);
      if (lNode != null) {
         fileList = this.nodes.get(lNode);
         this.nodes.remove(lNode);
      } else {
         fileList = new ArrayList<FileEntry>();
      }
      this.nodes.put(n, fileList);
   }

   public void addResource(String node, String directory, String res, String type, String path) {
      NodeKey lNode = findNode(node);
      // Resources for a node that has not been added yet are dropped.
      if (lNode != null) {
         FileEntry fileStatus = new FileEntry();
         fileStatus.setDirectory(directory);
         fileStatus.setRes(res);
         fileStatus.setType(type);
         fileStatus.setPath(path);
         this.nodes.get(lNode).add(fileStatus);
      }
   }

   /**
    * 按照日志格式输出日志文件
    */
   @Override
   public String toString() {
      DirectoryComparator compRes = new DirectoryComparator();

      // A separator line starts each block, so consecutive blocks in the update log stay apart.
      String ret = "============================\n";

      ret += String.format(UPDATE_LINE_FORMAT, StringUtil.formatCurrentTime("yyyy-MM-dd kk:mm:ss"), pageSuite, freq, this.state);

      // HashMap iteration order is used, so nodes need not appear in the order they were added.
      for (NodeKey lNode : this.nodes.keySet()) {
         ret += String.format(NODE_LINE_FORMAT, lNode.getNode(), lNode.getVersion(), lNode.getDownloadFile(), lNode.getState());

         List<FileEntry> fileList = this.nodes.get(lNode);
         // Sorts the stored list in place. Collections.sort is stable, so resources in the same
         // directory keep the order they were added in.
         Collections.sort(fileList, compRes);

         // Starts empty, so resources whose directory is "" get no directory line. A line is
         // written each time the directory changes; directories a, a, b give two lines.
         String startDir = "";
         for (int i = 0; i < fileList.size(); i++) {
            FileEntry tmp = fileList.get(i);
            if (!startDir.equals(tmp.getDirectory())) {
               ret += String.format(DIRECTORY_LINE_FORMAT, tmp.getDirectory());
               startDir = tmp.getDirectory();
            }
            ret += String.format(RESOURCE_LINE_FORMAT, tmp.getRes(), tmp.getType(), tmp.getPath());
         }
      }

      return ret;
   }

   /**
    * A linear scan returning the first key whose node name matches.
    */
   private NodeKey findNode(String node) {
      for (NodeKey lNode : this.nodes.keySet()) {
         if (lNode.getNode().equals(node)) {
            return lNode;
         }
      }
      return null;
   }

   // 按目录排序资源条目
   private class DirectoryComparator implements Comparator<Object> {
      /**
       * Typed on Object, so the casts assume the list holds only FileEntry items.
       */
      public int compare(Object arg0, Object arg1) {
         FileEntry tmp0 = (FileEntry) arg0;
         FileEntry tmp1 = (FileEntry) arg1;

         return compareDirectory(tmp0, tmp1);
      }

      public int compareDirectory(FileEntry object1, FileEntry object2) {
         // Plain String order on the directory name, which is case-sensitive.
         return object1.getDirectory().compareTo(object2.getDirectory());
      }

   }

   /**
    * Identity-based key: two NodeKeys with equal fields are still different map keys.
    */
   private class NodeKey {
      private String node;
      private String version;
      private String downloadFile;
      private String state;

      public String getNode() {
         return node;
      }

      public void setNode(String node) {
         this.node = node;
      }

      public String getVersion() {
         return version;
      }

      public void setVersion(String version) {
         this.version = version;
      }

      public String getDownloadFile() {
         return downloadFile;
      }

      public void setDownloadFile(String downloadFile) {
         this.downloadFile = downloadFile;
      }

      public String getState() {
         return state;
      }

      public void setState(String state) {
         this.state = state;
      }
   }

   /**
    * One resource row: name, type and path, grouped by directory when printed.
    */
   private class FileEntry {
      private String path;
      private String type;
      private String res;
      private String directory;

      public String getPath() {
         return path;
      }

      public void setPath(String path) {
         this.path = path;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }

      public String getRes() {
         return res;
      }

      public void setRes(String res) {
         this.res = res;
      }

      public String getDirectory() {
         return directory;
      }

      public void setDirectory(String directory) {
         this.directory = directory;
      }
   }
}
